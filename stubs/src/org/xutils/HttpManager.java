/*
 * Stand-in for xUtils' HttpManager: get() does a real HTTP GET with HttpURLConnection on a
 * background thread and calls the callback on the main looper. A callback typed for String gets
 * the response body; one typed for File gets the body saved to the request's save path, with
 * progress reported to a ProgressCallback.
 */
package org.xutils;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * xUtils declares HttpManager as an interface that also offers post, request and synchronous
 * calls; this class offers only get.
 */
public class HttpManager {

    private static final int TIMEOUT_MS = 15000;
    /** Shortest gap between two onLoading calls, so a fast download does not flood the main thread. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-http");
            t.setDaemon(true);
            return t;
        }
    });

    HttpManager() {
    }

    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<T>(params, callback);
        if (callback instanceof Callback.ProgressCallback) {
            final Callback.ProgressCallback<T> progress = (Callback.ProgressCallback<T>) callback;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onWaiting();
                }
            });
        }
        mExecutor.execute(task);
        return task;
    }

    /** The ResultType the callback's class gives CommonCallback or ProgressCallback. */
    private static Type resultType(Object callback) {
        for (Class<?> c = callback.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    if (p.getRawType() == Callback.CommonCallback.class
                            || p.getRawType() == Callback.ProgressCallback.class) {
                        return p.getActualTypeArguments()[0];
                    }
                }
            }
        }
        return String.class;
    }

    private class HttpTask<T> implements Runnable, Callback.Cancelable {
        private final RequestParams mParams;
        private final Callback.CommonCallback<T> mCallback;
        private volatile boolean mCancelled = false;
        private volatile HttpURLConnection mConnection;

        HttpTask(RequestParams params, Callback.CommonCallback<T> callback) {
            mParams = params;
            mCallback = callback;
        }

        @Override
        public void cancel() {
            mCancelled = true;
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            Object result = null;
            Throwable error = null;
            try {
                if (mCancelled) {
                    throw new Callback.CancelledException("cancelled before start");
                }
                if (mCallback instanceof Callback.ProgressCallback) {
                    final Callback.ProgressCallback<T> progress = (Callback.ProgressCallback<T>) mCallback;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onStarted();
                        }
                    });
                }
                result = request();
            } catch (Throwable t) {
                error = t;
            }
            final Object finalResult = result;
            final Throwable finalError = mCancelled && !(error instanceof Callback.CancelledException)
                    ? new Callback.CancelledException("cancelled by user") : error;
            mMainHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    try {
                        if (finalError instanceof Callback.CancelledException) {
                            mCallback.onCancelled((Callback.CancelledException) finalError);
                        } else if (finalError != null) {
                            mCallback.onError(finalError, false);
                        } else {
                            try {
                                mCallback.onSuccess((T) finalResult);
                            } catch (Throwable t) {
                                mCallback.onError(t, true);
                            }
                        }
                    } finally {
                        mCallback.onFinished();
                    }
                }
            });
        }

        private Object request() throws IOException {
            Type type = resultType(mCallback);
            // Only String and File results are read here; other result types that xUtils can load,
            // such as byte[] or JSONObject, end in onError.
            if (type != String.class && type != File.class) {
                throw new IllegalArgumentException("unsupported result type: " + type);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(mParams.getUri()).openConnection();
            mConnection = connection;
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setInstanceFollowRedirects(true);
                connection.setRequestMethod("GET");
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    // An error status reaches onError as a plain IOException with the code in its
                    // message, whereas xUtils throws its own HttpException carrying the code.
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage() + ": " + mParams.getUri());
                }
                InputStream in = connection.getInputStream();
                try {
                    if (type == File.class) {
                        return save(in, connection.getContentLengthLong());
                    }
                    return readString(in, connection.getContentType());
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
                mConnection = null;
            }
        }

        private String readString(InputStream in, String contentType) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (mCancelled) {
                    throw new Callback.CancelledException("cancelled by user");
                }
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charsetOf(contentType));
        }

        private File save(InputStream in, final long total) throws IOException {
            File file = targetFile();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            final Callback.ProgressCallback<T> progress = mCallback instanceof Callback.ProgressCallback
                    ? (Callback.ProgressCallback<T>) mCallback : null;
            OutputStream out = new FileOutputStream(file);
            long current = 0;
            long lastReport = 0;
            long reported = -1;
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (mCancelled) {
                        throw new Callback.CancelledException("cancelled by user");
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    long now = SystemClock.uptimeMillis();
                    if (progress != null && now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reported = current;
                        postLoading(progress, total, current);
                    }
                }
            } finally {
                out.close();
            }
            if (progress != null && reported != current) {
                postLoading(progress, total, current);
            }
            return file;
        }

        private void postLoading(final Callback.ProgressCallback<T> progress, final long total, final long current) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progress.onLoading(total, current, true);
                }
            });
        }

        private File targetFile() throws IOException {
            String path = mParams.getSaveFilePath();
            if (path != null && path.length() > 0) {
                return new File(path);
            }
            Application app = x.app();
            File dir = app != null ? app.getCacheDir() : null;
            return File.createTempFile("xutils", ".download", dir);
        }
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // an unknown charset name falls back to UTF-8
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }
}
