package com.elranex.minioa;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.elranex.minioa.permission.JPUSH_MESSAGE";
    }

}
