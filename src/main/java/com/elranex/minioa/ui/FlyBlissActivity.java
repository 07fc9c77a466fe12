/*
 * Shows a full-screen celebration chosen by the integer "type" intent extra. In the coin, gift and
 * flower scenes, images fall from the top and pile up near the bottom; the default scene drops
 * rotated flowers that fall off the screen. The birthday scene dims the screen and grows a candle,
 * then listens on the microphone or waits for a swipe. After that it shows a greeting and shrinks
 * the candle toward a fixed screen point. Timers and background threads post Handler messages so
 * view changes happen on the main thread, and OnAnimationListener codes link each finished
 * animation to the next step or to finish().
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @module 飞舞动画DEMO
 */
public class FlyBlissActivity extends BaseActivity {

	/**
	 * Values of the "type" intent extra that select the scene. FLY_TYPE_BIRTHDAY and FLY_TYPE_GIFT
	 * are also reused as OnAnimationListener codes, where they start the microphone step and the
	 * candle-shrink step.
	 */
	public static int FLY_TYPE_BLISS = 0;
	public static int FLY_TYPE_BIRTHDAY = 1; //生日快乐动画
	public static int FLY_TYPE_FLOWER = 2;//只放花
	public static int FLY_TYPE_MONEY = 3;//只飞钱
	public static int FLY_TYPE_GIFT = 4;//只飞礼物

	/**
	 * Candle size in dp, converted to pixels in scaleCandle2SmallTask to work out where the
	 * shrunken candle lands.
	 */
	public static int CANDLE_HEIGHT = 350;
	public static int CANDLE_WIDTH = 235;

	/**
	 * Final scale of candle_out after shrinking: 0.15 keeps 15% of its width and height.
	 */
	public static float CANDLE_SCALE = 0.15f;

	private FrameLayout img_framelayout;
	private ProgressBar canle_gif;
	private ProgressBar canle_out;
	
	/**
	 * Left x of each drop column. createPointX fills it with maxCountPoint + 1 entries, and
	 * getPointX reads only the first maxCountPoint of them.
	 */
	private List<Integer> pointList = new ArrayList<Integer>();
	/**
	 * Animation-end codes for OnAnimationListener. Being negative keeps them apart from the
	 * FLY_TYPE values 0 to 4 that share the same code field.
	 */
	private int EXIT = -1;
	private int DELAY_EXIT = -2;
	private int START_BIRTHDAY = -3;
	private int SEND_BROADCAST = -4;
	private int START_FLY_GIFT = -5;

	/**
	 * Number of items dropped; the item whose position equals max_fly carries the listener that
	 * moves on. startAnimation sets 15 for flowers and 27 for coins, START_FLY_GIFT sets 15,
	 * otherwise it stays 40.
	 */
	private int max_fly = 40;
	/**
	 * Bitmaps the drops cycle through, filled by createMap on the drop thread before any drop
	 * message is posted.
	 */
	private List<Bitmap> mapList = new ArrayList<Bitmap>();
	private int offSetX = 0;
	private int maxCountPoint = 5;//点个数
	private int perWidth = 0;//点的间隔x轴
	private Random random = new Random();
	/**
	 * Items per pile row in getPointY; onCreate lowers it to 5 for the flower scene so rose rows
	 * stack sooner.
	 */
	private int maxRowCount = 17;
	/**
	 * Drop sizes in dp per scene; playAni uses 30 for the other scenes.
	 */
	private int flower_width = 80;
	private int money_width = 50;
	private int gift_width = 60;

	private LinearLayout tip_view = null;
	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;
	/**
	 * Set by stopRecorder. blowCandle returns at once when it is true, so the blow sequence runs
	 * at most once and never after finish().
	 */
	private boolean hasBlow = false;//是否已经吹了！

	private int bufferSize;
	private Thread threadAuto = null;
	/**
	 * Polled by the microphone thread's loop; setting it true ends listening at the next
	 * iteration.
	 */
	private boolean stopThreadAuto = false;
	private AudioRecord recorder = null;
	/**
	 * Flipped every 300 ms by the microphone thread. While it is false, the prompt asks for a
	 * swipe and onFling counts a swipe as a blow.
	 */
	private boolean allowBlow = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fly_bliss);

		iniView();

		//状态栏透明
		initSystemBar(null);

		final int type = getIntent().getIntExtra("type", FLY_TYPE_FLOWER);//0默认祝福 1生日;
		if(FLY_TYPE_FLOWER == type){
			maxRowCount = 5;
		}
		// playMusic must run before controlMusicVolume, because the latter reads mAudioManager,
		// which playMusic assigns.
		if(type == FLY_TYPE_BIRTHDAY){
			playMusic(type);
			controlMusicVolume();
		}

		//延迟执行动画;
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				//正在执行动画..
				doAni(type);
			}
		};
		Timer timer = new Timer();
		TimerTask tast = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				handler.sendMessage(message);
			}
		};
		timer.schedule(tast, 400);
	}

	/**
	 * @param type
	 * @module 根据类型执行动画
	 */
	private void doAni(int type) {
		// Birthday goes through the dimming chain instead of dropping items; other scenes set up
		// columns, start the drops, then start their sound (only coins have one).
		if(type == FLY_TYPE_BIRTHDAY){
			slowDark();
		}else{
			createPointX();
			startAnimation(type);
			playMusic(type);
		}
	}

	/**
	 * @module 暗淡
	 */
	private void slowDark() {
		LinearLayout view = (LinearLayout) findViewById(R.id.tranTrans_layout);
		view.setVisibility(View.VISIBLE);
		// Fades the black overlay in from 0.6 to full opacity; its end (START_BIRTHDAY) schedules
		// the candle.
		AlphaAnimation animation = new AlphaAnimation(0.6f, 1.0f);
		animation.setRepeatCount(0);
		animation.setFillAfter(true);
		animation.setDuration(1000);
		animation.setAnimationListener(new OnAnimationListener(START_BIRTHDAY));
		view.startAnimation(animation);
		view.setBackgroundColor(Color.parseColor("#000000"));
	}

	private void iniView() {
		img_framelayout = (FrameLayout) findViewById(R.id.img_framelayout);
		canle_gif = (ProgressBar) findViewById(R.id.candle_gif);
		canle_out = (ProgressBar) findViewById(R.id.candle_out);
		int type = getIntent().getIntExtra("type", FLY_TYPE_BIRTHDAY);
		if(type != FLY_TYPE_BIRTHDAY) return;
		addGestureExit();
	}

	/**
	 * Builds one drop's motion: a linear horizontal translate and a bouncing vertical translate in
	 * an AnimationSet(false), so each keeps its own interpolator. The item slides sideways evenly
	 * and bounces as it lands, and fillAfter keeps it at its end point.
	 */
	private AnimationSet getTraniAnimationSet(boolean fillAfter,int repeatCount,float fromXDelta,float toXDelta,float fromYDelta,float toYDelta,int duration) {
		TranslateAnimation trans_ani =  new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
		trans_ani.setInterpolator(new LinearInterpolator());
		// 如果repeatCount为-1则无限循环
		trans_ani.setRepeatCount(repeatCount);
		//动画不返回开始的地方
		trans_ani.setFillAfter(fillAfter);
		trans_ani.setDuration(duration);

		TranslateAnimation animation = new TranslateAnimation(0, 0, fromYDelta, toYDelta);
		animation.setInterpolator(new BounceInterpolator());
		animation.setRepeatCount(repeatCount);
		animation.setFillAfter(fillAfter);
		animation.setDuration(duration);

		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(fillAfter);
		set.setRepeatCount(repeatCount);
		set.addAnimation(animation);
		set.addAnimation(trans_ani);
		return set;
	}

	private ImageView getImage(int width,Bitmap bitmap){
		// Square view: the dp size is converted to pixels for both sides.
		int wh = DensityUtil.dip2px(this, width);
		ImageView img = new ImageView(this);
		img.setImageBitmap(bitmap);
		img.setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
		return img;
	}


	public void OnFinish(View view) {
		finish();
	}

	/**
	 * @param resourceId
	 * @param count
	 * @param rotate 是否随机角度
	 * @module 获取Map数据
	 */
	private void createRotateMap(int resourceId,int count,boolean rotate){
		// Decodes the resource once; without rotate, the same Bitmap object is added count times.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = defaultBitmap;
			if(rotate) {
				Matrix matrix = new Matrix();
				// Example: i = 2 and getRandom() = 0.5 give 3 * 200 * 0.5 + 2 * 5 = 310 degrees.
				float angle = (i + 1) * 200 * getRandom() + (i * 5);
				matrix.postRotate(angle);
				bitmap = Bitmap.createBitmap(defaultBitmap, 0, 0,
						defaultBitmap.getWidth(), defaultBitmap.getHeight(), matrix, true);
			}
			mapList.add(bitmap);
		}
	}

	private void createPointX(){
		LinearLayout layout =  (LinearLayout)findViewById(R.id.mainlayout);

		// Splits the layout width minus both margins into maxCountPoint columns. With width 1000,
		// offSetX 0 and 5 columns, perWidth is 200 and the points are -200, 0, 200, 400, 600 and
		// 800.
		int perWidth = (layout.getWidth() - (offSetX * 2)) / maxCountPoint;
		for (int i = 0; i < maxCountPoint + 1; i++) {
			int x = (offSetX + (i - 1) * perWidth );
			pointList.add(x);
		}
	}

	private float getRandom() {
		// Returns one of 0.1, 0.2, ..., 1.0.
		return ((float)(random.nextInt(10) + 1)) / 10;
	}

	private int getPointX(int position){
		// Columns repeat every maxCountPoint positions. With the points above, position 7 gives
		// mod 2 and starts at 200.
		int mod = position % maxCountPoint;

		int pointX = pointList.get(mod);
		pointX += (mod % 10) / 10 * perWidth;

		// one and two are 1 to 10; halving and truncating each gives 0 to 5, so 0 to 10 px of
		// jitter.
		double one = getRandom() * 10;
		double two = getRandom() * 10;
		return pointX + (int) (one * 0.5) + (int) (two * 0.5);
	}

	private int getPointY(int position,int type){
		int max = type == FLY_TYPE_FLOWER ? flower_width / 2 : 30;
		// position / maxRowCount is integer division, so the pile rises one step per full row. In
		// the flower scene (row of 5, step 40), position 12 gives 2 * 40 = 80 px.
		int offset = (int) (Math.ceil(position / maxRowCount)) * max;
		offset = offset +  (int) getRandom() * 10 +  (int) getRandom() * 10;
		return offset;
	}

	private int getRepeatCount(int type,int position){
		// Always 0, so each drop plays once.
		return 0;
	}
	/**
	 * 执行动画
	 * @param type
	 * @param position
	 * @param listener
	 */
	private void playAni(int type,int position,OnAnimationListener listener){
		int width = 30;
		if(type == FLY_TYPE_MONEY){
			width = money_width;
		}else if(type == FLY_TYPE_GIFT){
			width = gift_width;
		}else if(type == FLY_TYPE_FLOWER){
			width = flower_width;
		}
		int widthPx = DensityUtil.dip2px(this, width);

		// mainlayout's current pixel height sets how far items fall.
		int height = ((LinearLayout)findViewById(R.id.mainlayout)).getHeight();

		float fromXDelta = getPointX(position);
		// Sideways drift is position % 4 * 100 plus 5 to 50 px. Example: position 6 with
		// getRandom() 0.4 drifts 200 + 20 = 220 px.
		float toXDelta = fromXDelta + (position % 4 * 100) + getRandom() * 50;
		// Starts one item-height above the top edge; by default (bliss, birthday) it ends one
		// item-height below the bottom and leaves the screen.
		float fromYDelta = -widthPx;
		float toYDelta = height + widthPx;

		if(type == FLY_TYPE_MONEY || type == FLY_TYPE_GIFT || type == FLY_TYPE_FLOWER){
			// Coins, gifts and flowers stop above the bottom edge, raised by getPointY so later
			// rows pile higher.
			toYDelta = height - widthPx - getPointY(position,type);
		}

		int duration = 1300;
		if(type == FLY_TYPE_MONEY){
			duration = 1500;
		}else if(type == FLY_TYPE_FLOWER){
			duration = 2500;
		}
		int repeatCount = getRepeatCount(type,position);
		// Cycles through the loaded bitmaps; createMap has filled mapList for each of the five
		// types before the first drop is posted.
		Bitmap bitmap = mapList.get(position % mapList.size());
		ImageView image = getImage(width,bitmap);
		// Each drop adds a new ImageView to img_framelayout, and this code does not remove it
		// afterwards.
		img_framelayout.addView(image);
		AnimationSet animationSet = getTraniAnimationSet(true,repeatCount,fromXDelta,toXDelta,fromYDelta,toYDelta,duration);
		// Setting the duration on the set applies it to both child animations.
		animationSet.setDuration(duration);
		if(listener != null)
			animationSet.setAnimationListener(listener);
		image.startAnimation(animationSet);
	}

	/**
	 * @param type
	 * @module 播放动画的同时就载入图片
	 */
	private void createMap(int type) {
		// Loads 10 rotated flowers, 1 flower, 7 roses, 10 coins or 10 gifts, depending on the
		// type.
		if(type == FLY_TYPE_BLISS) {
			createRotateMap(R.drawable.flower, 10, true);
		}else if(type == FLY_TYPE_BIRTHDAY){
			createRotateMap(R.drawable.flower, 1, false);
		}else if(type == FLY_TYPE_FLOWER){
			createFlower();
		}else if(type == FLY_TYPE_MONEY){
			createRotateMap(R.drawable.coin, 10, true);
		}else if(type == FLY_TYPE_GIFT){
			createRotateMap(R.drawable.gift, 10, true);
		}
	}

	private void createFlower(){
		Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.rose1);
		mapList.add(bitmap1);

		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.rose2);
		mapList.add(bitmap2);

		Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.rose3);
		mapList.add(bitmap3);

		Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.rose4);
		mapList.add(bitmap4);

		Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.rose5);
		mapList.add(bitmap5);

		Bitmap bitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.rose6);
		mapList.add(bitmap6);

		Bitmap bitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.rose7);
		mapList.add(bitmap7);
	}

	/**
	 * @module 开始动画
	 */
	private void startAnimation(final int type){
		//开始动画;
		if(type == FLY_TYPE_FLOWER){
			max_fly = 15;
		}else if(type == FLY_TYPE_MONEY){
			max_fly = 27;
		}
		// Runs on the main thread; the drop thread boxes each position as an Integer in msg.obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int position = (Integer)msg.obj;
				int listenerType = type;
				OnAnimationListener listener = null;
				// Only the last drop gets a listener. The gift scene gets FLY_TYPE_GIFT, which
				// starts the candle shrink; birthday keeps its own type; the others get EXIT,
				// which closes the screen once the last item lands.
				if(position == max_fly){
					//最后一次创建
					if(type != FLY_TYPE_BIRTHDAY){
						listenerType = EXIT;
					}
					if(type == FLY_TYPE_GIFT){
						listenerType = FLY_TYPE_GIFT;
					}
					listener = new OnAnimationListener(listenerType);
				}
				playAni(type,position,listener);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The count is read once. createMap runs here, off the main thread, and finishes
				// before the first message, so playAni always finds bitmaps.
				int count = max_fly;//总共创建的次数;
				createMap(type);
				for (int i = 1; i <= count; ) {
					try {
						// Waits 110 to 200 ms between batches.
						Thread.sleep((long)(100 + getRandom() * 100));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					int num2 = 1;
					// Positions 1 to maxCountPoint - 1 arrive one per tick, then 1 or 2 per tick.
					// The inner check stops at count: i = count with num2 = 2 sends only count.
					if(i >= maxCountPoint){
						num2 = random.nextInt(2) + 1;//1或2个;
					}
					for (int j = 0; j < num2; j++) {
						if(i > count)
							break;
						final int position = i;
						Message message = Message.obtain();
						message.obj = position;
						handler.sendMessage(message);
						i++;
					}
				}
			}
		}).start();
	}
	
	/**
	 * @param time
	 * @module 延时退出
	 */
	private void existActivity(int time){
		// Calls finish() on the main thread after the background thread has slept for time ms.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				finish();
			}
		};
				
		final int aniTime = time;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(aniTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message message = Message.obtain();
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * @module 显示生日快乐字
	 */
	private void showHapplyBirthDayText(){
		ImageView view = (ImageView) findViewById(R.id.happy_birthday);
		 // Grows from 10% to full size around the centre while fading from 0 to 0.3 alpha. The end
		 // code FLY_TYPE_GIFT starts the candle shrink.
		 ScaleAnimation animation = new ScaleAnimation(0.1f,1.0f,0.1f,1.0f,
				 Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,0.5F);
		AlphaAnimation aa = new AlphaAnimation (0.0f , 0.3f);   
		  AnimationSet set = new AnimationSet(false);
		  set.setInterpolator(new AccelerateInterpolator());
		  set.setDuration(1000);
		  set.setFillAfter(true);
		  set.addAnimation(aa);
		  set.addAnimation(animation);
		  set.setRepeatCount(1);
		  set.setAnimationListener(new OnAnimationListener(FLY_TYPE_GIFT));
		view.startAnimation(set);
		view.setVisibility(View.VISIBLE);
	}
	private void startCandleAni(){
		//同时显示黑色透明的Layout;

		AlphaAnimation aniTransParent = new AlphaAnimation(0.0f,0.6f);
		aniTransParent.setRepeatCount(0);
		aniTransParent.setFillAfter(true);
		aniTransParent.setDuration(11511);
		// The overlay eases from full to half opacity over the same 11511 ms as the candle grows.
		AlphaAnimation transParent_ani = new AlphaAnimation(1.0f,0.5f);
		transParent_ani.setRepeatCount(0);
		transParent_ani.setFillAfter(true);
		transParent_ani.setDuration(11511);

		// Pivot (0.5, 1.0) anchors the scale at the bottom centre, so the candle grows up from its
		// base while the translate slides it up from 30% of its height below.
		ScaleAnimation scale = new ScaleAnimation( 0.0f, 1.0f, 0f, 1.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 1.0f);

		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, 
				Animation.RELATIVE_TO_SELF, 0.3f, Animation.RELATIVE_TO_SELF, 0);
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		set.setDuration(11511);
		set.setRepeatCount(1);
		set.addAnimation(scale);
		set.addAnimation(anim);
		// The end code FLY_TYPE_BIRTHDAY shows the blow prompt and starts microphone listening.
		set.setAnimationListener(new OnAnimationListener(FLY_TYPE_BIRTHDAY));
		canle_gif.startAnimation(set);
		canle_gif.setVisibility(View.VISIBLE);
		LinearLayout view = (LinearLayout) findViewById(R.id.night_layout);
		view.setVisibility(View.VISIBLE);
		LinearLayout transLayout = (LinearLayout) findViewById(R.id.tranTrans_layout);
		transLayout.startAnimation(transParent_ani);
	}

	private void delayPlayCandleAni(){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				startCandleAni();
			}
		};

		Timer timer = new Timer();
		TimerTask tast = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread before the message is posted, so on the first run the
				// candle waits about 600 ms for the microphone probe.
				getMICLimit();
				Message message = Message.obtain();
				handler.sendMessage(message);
			}
		};
		timer.schedule(tast, 1000);
	}

	/**
	 * @module 模拟请求麦克风权限;
	 */
	private void getMICLimit(){
		// The stored "MICLIMIT" flag makes this probe run only once.
		if(DbHelper.getValue(this,"MICLIMIT").equals("1")) return;
		DbHelper.setValue(this,"MICLIMIT","1");
		int frequency = 8000;
		int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
		int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		//以下代码意为创建AudioRecord类所需参数，具体用处可以看官方文档
		int bufferSize = AudioRecord.getMinBufferSize(frequency,
				channelConfiguration, audioEncoding);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency,
				channelConfiguration, audioEncoding, bufferSize);
		try{
			//开始录音，不过不需要实际录音出什么文件，只是为了读权限的时候不报错
			audioRecord.startRecording();
		}catch(IllegalStateException e){

		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		try{
			audioRecord.stop();
		}catch(IllegalStateException e){

		}
		audioRecord.release();//释放资源;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @module 点蜡烛提示信息
	 */
	private void playTipAni(){
	   //点蜡烛
	   tip_view = (LinearLayout) findViewById(R.id.candle_tip_layout);
	   // size[0] is the tip's width and size[1] its height; 10 px is added as spacing.
	   int[] size = UIHelper.getViewWidthHeight(tip_view);
	   int width = size[0];
	   int height = size[1] + 10;
	   LinearLayout layout =  (LinearLayout)findViewById(R.id.mainlayout);
	   int layoutWidth = layout.getWidth();
	   int[] location = new int[2];
	   canle_gif.getLocationOnScreen(location);
	   // Centres the tip: a 1080 px layout and a 400 px tip give an offset of 340.
	   int offset = (layoutWidth - width) / 2;
	   int startY = location[1];
	   // Bobs between one and two tip-heights above the candle's screen y, reversing every 600 ms
	   // without end.
	   TranslateAnimation scaleAnim = new TranslateAnimation(offset, offset,startY - height * 1,startY - height * 2);
	   scaleAnim.setInterpolator(new LinearInterpolator());
	   scaleAnim.setRepeatCount(TranslateAnimation.INFINITE);
	   scaleAnim.setFillAfter(true);
	   scaleAnim.setRepeatMode(TranslateAnimation.REVERSE);
	   scaleAnim.setDuration(600);
	   tip_view.startAnimation(scaleAnim);
	   tip_view.setVisibility(View.VISIBLE);
	}

	/**
	 * @module 蜡烛缩小执行动画
	 */
	private void scaleCandle2SmallTask(){
		int candleHeight = DensityUtil.dip2px(FlyBlissActivity.this, CANDLE_HEIGHT);
		int candleWidth = DensityUtil.dip2px(FlyBlissActivity.this, CANDLE_WIDTH);
		int[] location = new int[2];
		canle_out.getLocationOnScreen(location);

		// Scaling about the centre to 0.15 moves the visible left edge in by w * 0.85 / 2, which
		// is subtracted so the scaled corner lands on the pop location. Example: a 470 px wide
		// candle at x 300 with target 900 gives 199 and an offset of 401.
		int offsetWidth = Constants.BirthdayCandlePopLocation_X - location[0] - (int)(candleWidth * (1 - CANDLE_SCALE) * (float)(0.5));
		int offsetHeight = Constants.BirthdayCandlePopLocation_Y - location[1] - (int)(candleHeight * (1 - CANDLE_SCALE) * (float)(0.5));
		TranslateAnimation animation = new TranslateAnimation(0, offsetWidth, 0, offsetHeight);


		float scaleX = CANDLE_SCALE;
		float scaleY = CANDLE_SCALE;
		ScaleAnimation animation2 = new ScaleAnimation(1f,scaleX,1f,scaleY,
				ScaleAnimation.RELATIVE_TO_SELF,0.5f,
				ScaleAnimation.RELATIVE_TO_SELF,0.5f);

		AnimationSet set = new AnimationSet(false);
		set.setDuration(1000);
		set.setFillAfter(true);
		set.setRepeatCount(1);
		set.addAnimation(animation2);
		set.addAnimation(animation);
		// The end code SEND_BROADCAST sends the broadcast and schedules the close.
		set.setAnimationListener(new OnAnimationListener(SEND_BROADCAST));
		canle_out.startAnimation(set);
	}

	private void promptGift(){
		// Only members of team Constants.RWX_TEAM_ID get the gift image.
		if(!isGiftTeam()) return;

		int frameWidth = img_framelayout.getWidth();
		int frameHeight = img_framelayout.getHeight();

		//添加生日礼物;
		XCRoundRectImageView imageView = new XCRoundRectImageView(this);
		imageView.setVisibility(View.GONE);
		imageView.setImageResource(R.drawable.birthdaygift);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(params);
		img_framelayout.addView(imageView);

		// Measures the image after adding it and centres it in the frame.
		int[] size = UIHelper.getViewWidthHeight(imageView);
		int offsetX = (frameWidth - size[0]) / 2;
		int offsetY = (frameHeight - size[1]) / 2;
		// CycleInterpolator(4) turns the 10 px translate into a shake up to 10 px either side of
		// offsetX - 10, four times in 600 ms, ending at offsetX - 10.
		TranslateAnimation animation = new TranslateAnimation(offsetX - 10, offsetX, offsetY,offsetY);
		animation.setInterpolator(new CycleInterpolator(4));
		animation.setDuration(600);
		animation.setFillAfter(true);

		imageView.startAnimation(animation);
		imageView.setVisibility(View.VISIBLE);
	}

	private boolean isGiftTeam(){
		int tid = getUsersInfoUtil().getTeam().tid;
		return tid == Constants.RWX_TEAM_ID;
	}

	/**
	 * @module 蜡烛缩小执行动画
	 */
	private void scaleCandle2Small(){
		// One second later, shrinks the candle, reports the birthday through AsyncTaskSetSure and
		// shows the gift.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				scaleCandle2SmallTask();
				new AsyncTaskSetSure().execute();
				promptGift();
			}
		};
		Timer timer = new Timer();
		TimerTask tast = new TimerTask() {
			@Override
			public void run() {
				Message message = Message.obtain();
				handler.sendMessage(message);
			}
		};
		timer.schedule(tast, 1000);
	}

	@Override
	public void finish() {
		super.finish();
		// stopRecorder sets hasBlow, so a blow the microphone thread posts after this is ignored;
		// nulling mMediaPlayer keeps a repeated call from releasing the player twice.
		stopRecorder();
		if(mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		overridePendingTransition(0, R.anim.fade_out);
	}

	/**
	 * @param type
	 * @module 播放声音
	 */
	private void playMusic(int type){
		int resourceId = -1;
		if(type == FLY_TYPE_MONEY){
			resourceId = R.raw.diaoluo_da;
		}else if(type == FLY_TYPE_BIRTHDAY){
			resourceId = R.raw.birthday;
		}
		// Only the coin and birthday scenes have sound.
		if(resourceId == -1) return;
		mMediaPlayer = MediaPlayer.create(this, resourceId);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer.setLooping(true);
		if(type == FLY_TYPE_BIRTHDAY){
			//先降低volume
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		}
		mMediaPlayer.start();
	}

	private void controlMusicVolume(){
		// Example: a maximum of 15 gives a target of 9. After 3 s, levels 4 to 9 are set one every
		// 500 ms, reaching 9 at 6 s.
		final int volueMax =  (int)(0.6 * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int v = (Integer) msg.obj;
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for(int i = 3;i < volueMax;i++){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message message = Message.obtain();
					message.obj = i + 1;
					handler.sendMessage(message);
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Marks the candle as blown, then stops and releases the recorder.
	 */
	private void stopRecorder(){
		// recorder.stop() throws IllegalStateException if recording never started, which is
		// ignored. Nulling the field makes later calls skip stop and release.
		hasBlow = true;
		stopThreadAuto = true;//停止线程
		try {
			if (recorder != null) {
				recorder.stop();
			}
		}catch(IllegalStateException e){

		}
		if (recorder != null) {
			recorder.release();//释放资源
		}
		recorder = null;
	}

	/**
	 * @module 吹蜡烛
	 */
	private void blowCandle(){
		// Both the microphone thread and onFling come here.
		if(hasBlow) return;
		// Stopping the recorder ends the microphone loop; that thread then posts 1, which returns
		// here at the guard.
		stopRecorder();
		if(tip_view != null){
			AlphaAnimation aniTransParent = new AlphaAnimation(1.0f,0.f);
			aniTransParent.setRepeatCount(0);
			aniTransParent.setFillAfter(true);
			aniTransParent.setDuration(100);
			tip_view.startAnimation(aniTransParent);
			tip_view.removeAllViews();
			tip_view.setVisibility(View.GONE);
		}
		// Swaps the lit candle for the blown-out one; the greeting follows 500 ms later.
		img_framelayout.removeView(canle_gif);
		canle_out.setVisibility(View.VISIBLE);
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				showHapplyBirthDayText();
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Message message = Message.obtain();
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * @module 检测麦克风音量
	 */
	private void micMonitor(){
		int SAMPLE_RATE_IN_HZ = 8000;
		// 8000 Hz mono 16-bit audio with the smallest buffer AudioRecord allows.
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
				channelConfig, audioFormat, bufferSize);

		final TextView textView = (TextView) findViewById(R.id.candle_tip_text);
		//用于更新UI界面的
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				int blowAir = (Integer)msg.obj;
				if(blowAir == 1){
					blowCandle();
				}else{
					String text = allowBlow ? "吹一吹 ~" : "划一划 ~";
					textView.setText(text);
				}
			}
		};
		// Cleared again so a later micMonitor call listens again.
		stopThreadAuto = false;//每次都初始化一次;
		// The thread keeps its own reference because stopRecorder sets the field to null.
		final AudioRecord rec = recorder;
		threadAuto = new Thread(new Runnable() {
			@Override
			public void run() {
				// Pauses the birthday music while listening.
				if(mMediaPlayer != null)
					mMediaPlayer.pause();
				try{
					rec.startRecording();
				}catch(IllegalStateException e){

				}

				byte[] buffer = new byte[bufferSize];
				int n = 1;//本轮的采样次数
				int max_n = 5;//每轮最大采样次数
				int r = 0;//已完成的检测轮数
				int e_sum = 1;
				int e_average_cur = 0;//当前一轮的平均能量
				int e_average_last = 0;
				int minSpan = 1500;
				int max = 3000;
				long span = 1;//本轮累计的读取耗时

				int m = 0;//切换提示文字的计时(ms)
				int max_m = 300;
				while (!stopThreadAuto) {
					n++;
					try {
						Thread.sleep(8);//检测的时间周期为8ms..
						m += 8;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					long mNow = System.currentTimeMillis();
					// Adding 1 keeps the division below from dividing by zero when read returns 0.
					int readSize = rec.read(buffer, 0, bufferSize) + 1;
					int v = 0;
					// Energy is the sum of the squares of each byte in the buffer.
					for (int i = 0; i < buffer.length; i++) {
						v += buffer[i] * buffer[i];
					}
					e_sum += v / readSize;
					span += (System.currentTimeMillis() - mNow);
					// 大概0.5秒检测一次音量.
					if (span >= 500 || n > max_n) {
						int gasps = e_sum / n;
						// After 5 warm-up rounds, a blow is either a rise of at least 1500 over
						// the previous round's average or an average above 3000. Example: 400 then
						// 2100 rises 1700.
						if (r >= max_n && e_average_last > 0 && ( (gasps - e_average_last ) >= minSpan || gasps > max)){
							//音量突变，视为吹气
							break;
						}
						r++;
						e_average_cur = gasps;
						e_average_last = e_average_cur;
						// Counters restart at 1, not 0, for the next round.
						n = 1;
						span = 1;
						e_sum = 1;
					}
					// Every 300 ms of sleep time, flips between the blow and swipe prompts.
					if(m >= max_m){
						allowBlow = !allowBlow;
						Message message = Message.obtain();
						message.obj =  0;
						handler.sendMessage(message);
						m = 0;
					}
				}
				// Reached both on a detected blow and when stopThreadAuto ends the loop; both post
				// 1.
				Message message = Message.obtain();
				message.obj =  1;
				handler.sendMessage(message);
			}
		});
		threadAuto.start();

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		try {
			float x_start = e1.getX();
			float x_end = e2.getX();
			float y_start = e1.getY();
			float y_end = e2.getY();
			// A move of more than 50 px on either axis counts only during the swipe phase. Any
			// exception is ignored, and false is returned.
			if(Math.abs(x_end - x_start) > 50 || Math.abs(y_start - y_end) > 50){
				if(!allowBlow){
					blowCandle();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void sendShowPopCandleBroadcast(){
		// Sends this action to any receiver registered for it.
		Intent intent = new Intent("com.elranex.minioa.SHOW_CANDLE_POP");
		sendBroadcast(intent);
	}

	/**
	 * Maps the end of an animation to the next step by its code.
	 */
	class OnAnimationListener implements Animation.AnimationListener {

		int aniTYpe = FLY_TYPE_BLISS;
		OnAnimationListener(int newType){
			aniTYpe = newType;
		}
		@Override
		public void onAnimationEnd(Animation arg0) {
			// Birthday chain: START_BIRTHDAY leads to the candle, FLY_TYPE_BIRTHDAY to listening,
			// FLY_TYPE_GIFT to the shrink, and SEND_BROADCAST to the close.
			if(aniTYpe == FLY_TYPE_BIRTHDAY){// 生日
				playTipAni();
				micMonitor();
			}else if(aniTYpe == EXIT) {
				finish();
			}else if(aniTYpe == DELAY_EXIT) {
				existActivity(2000);
			}else if(aniTYpe == START_BIRTHDAY){
				delayPlayCandleAni();
			}else if(aniTYpe == SEND_BROADCAST){
				sendShowPopCandleBroadcast();
				// Closes after 4000 ms for the gift team, otherwise after 500 ms.
				existActivity(isGiftTeam() ? 4000 : 500);
			}else if(aniTYpe == FLY_TYPE_GIFT){
				scaleCandle2Small();
			}else if(aniTYpe == START_FLY_GIFT){
				// Drops 15 gifts; the last one's FLY_TYPE_GIFT code then starts the candle shrink.
				max_fly = 15;
				doAni(FLY_TYPE_GIFT);
			}
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
			
		}

		@Override
		public void onAnimationStart(Animation arg0) {

		}
	}

	/**
	 * Sends the member's uid to MiniOAAPI.SetBirthdaySure off the main thread; the result is not
	 * used.
	 */
	class AsyncTaskSetSure extends AsyncTask<String, String, String> {
		AsyncTaskSetSure(){
		}
		@Override
		protected String doInBackground(String... arg0) {//setBirthdaySure
			MiniOAAPI.SetBirthdaySure(getUsersInfoUtil().getMember().uid);
			return null;
		}
	}
}
