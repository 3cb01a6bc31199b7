/*
 * Extends NumberPicker so the text colour of its internal input field can be changed.
 * setMInputStyle uses getFile to reach NumberPicker's private mInputText field through reflection,
 * then sets that field's colour from R.color.ju. Call it on a picker that has already been
 * constructed.
 */
package com.evvovo.gotasks.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.evvovo.gotasks.R;

import java.lang.reflect.Field;

/*
 *可修改输入框文字颜色的NumberPicker
 */
public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public CustomNumberPicker(Context context,AttributeSet attrs,int def){
        super(context,attrs,def);
    }
    @Override
    public void addView(View child) {
        addView(child,null);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params){
        // Inserts at index 0, so children added with one or two arguments go to the front rather
        // than the end.
        addView(child,0,params);
    }

    @Override
    public void addView(View child,int index,ViewGroup.LayoutParams params){
        super.addView(child,index,params);
    }

    /**
     * Returns null, after printing the stack trace, when NumberPicker declares no field with that
     * name.
     */
    public Field getFile(String name){
        Field f =null;
        try {
            f = NumberPicker.class.getDeclaredField(name);
            f.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return f;
    }

    public void setMInputStyle(){
        String selectDividerField="mInputText";
        Field declaredField = this.getFile(selectDividerField);
        try {
            EditText m=(EditText)declaredField.get(this);
            m.setTextColor(this.getResources().getColor(R.color.ju));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
