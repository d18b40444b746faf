package com.drarirex;

public final class BuildConfig {
	
    public final static boolean DEBUG = false;
    
}
