/*
 * Supplies one shared Gson object, built when the nested holder class is first initialized.
 */
package com.evvovo.gotasks.utils.database;

import com.google.gson.Gson;

/**
 * Gson工具类。
 */
public class GsonUtils {

    private GsonUtils() {};

    public static  class  inner{
        public final static Gson instance=new Gson();
    }

    public static  Gson getInstance(){
        return  inner.instance;
    }

}
