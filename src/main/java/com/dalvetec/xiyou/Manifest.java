package com.dalvetec.xiyou;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name uses a longer package prefix than this class's package.
         */
        public static final String JPUSH_MESSAGE="com.dalvetec.xiyou.igplay.tw.permission.JPUSH_MESSAGE";
    }
}
