package com.galnetra.optsT;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest
{
    public static final class permission
    {
        /**
         * The permission name is prefixed with the app package.
         */
        public static final java.lang.String C2D_MESSAGE = "com.galnetra.optsT.permission.C2D_MESSAGE";
    }
    
}
