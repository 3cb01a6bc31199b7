/*
 * Shows a non-cancelable dialog where the user names a project and picks one of six colour
 * swatches. Each swatch is a FrameLayout holding a plain image and a selected image, and every
 * branch toggles all twelve so that exactly one selected image is visible. onCreate looks up the
 * views before wiring clicks and setting the initial selection, which starts on the first swatch
 * and then moves to the swatch matching the colour passed in. Results go to the shared
 * MyApplication: a swatch tap writes its hex code to pro_color at once, and the yes button writes
 * the edited name to pro_name before calling back.
 */
package com.evvovo.gotasks.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovo.gotasks.MyApplication;
import com.evvovo.gotasks.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView yes_button;
    private TextView no_button;
    private FrameLayout pro_color_one;
    private FrameLayout pro_color_two;
    private FrameLayout pro_color_three;
    private FrameLayout pro_color_four;
    private FrameLayout pro_color_five;
    private FrameLayout pro_color_six;
    private EditText pro_name;
    /**
     * Shared application object that receives the chosen colour in pro_color and the entered name
     * in pro_name.
     */
    private MyApplication myApplication = MyApplication.getInstance();
    /**
     * Initial name and colour from the constructor. They only seed the edit field and the selected
     * swatch, and user input never updates them.
     */
    private String proName="";
    private String color="";
    /**
     * Unselected look of each swatch, shown while that swatch is not chosen.
     */
    private ImageView img_1, img_2, img_3, img_4, img_5, img_6;
    /**
     * Selected look of each swatch; each index matches the plain image and the FrameLayout at the
     * same position.
     */
    private ImageView img_1_select, img_2_select, img_3_select, img_4_select, img_5_select, img_6_select;


    /**
     * proName prefills the name field when it is non-empty, and color preselects the swatch whose
     * hex code equals it exactly. Neither value is written to MyApplication here, so pro_color
     * keeps its previous value until the user taps a swatch.
     */
    public CustomDialog(Context context, String proName,String color) {
        super(context, R.style.MyDialog);
        this.proName=proName;
        this.color=color;
    }

    /**
     * Set the listeners before the user can tap the buttons; a button with no listener does
     * nothing when clicked.
     */
    public void setNoOnclickListener(onNoOnclickListener noOnclickListener) {
        this.noOnclickListener = noOnclickListener;
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    /**
     * Null until set; each button handler checks for null before calling.
     */
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // With cancelable off, the back key and outside touches do not close the dialog.
        setCancelable(false);
        // initView must run first because the later steps use the fields it fills. initData sets
        // the default before updateColor, so a colour that matches no code still leaves one swatch
        // selected.
        initView();
        initEvent();
        initData();
        updateColor();
    }

    /**
     * The button handlers only notify listeners. They do not dismiss the dialog and do not check
     * the name, so an empty field is stored as it is.
     */
    private void initEvent() {
        yes_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // callBack监听
                if (yesOnclickListener != null) {
                    // The name is copied into shared state only on yes, only when a yes listener
                    // exists, and just before the callback, so the listener sees the edited text
                    // in pro_name.
                    myApplication.pro_name=pro_name.getText().toString();
                    yesOnclickListener.onYesClick();
                }
            }
        });
        no_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });

    }

    //初始颜色，默认第一个颜色。
    private void initData() {
        // Selects swatch one and clears the other five. This is the state that stays when the
        // passed colour matches none of the six codes.
        img_1.setVisibility(View.GONE);
        img_1_select.setVisibility(View.VISIBLE);
        img_2.setVisibility(View.VISIBLE);
        img_2_select.setVisibility(View.GONE);
        img_3.setVisibility(View.VISIBLE);
        img_3_select.setVisibility(View.GONE);
        img_4.setVisibility(View.VISIBLE);
        img_4_select.setVisibility(View.GONE);
        img_5.setVisibility(View.VISIBLE);
        img_5_select.setVisibility(View.GONE);
        img_6.setVisibility(View.VISIBLE);
        img_6_select.setVisibility(View.GONE);

    }

    /**
     * Besides finding views, this prefills the name and attaches the swatch click handler, so
     * swatch taps work as soon as the dialog shows.
     */
    private void initView() {
        yes_button = (TextView) findViewById(R.id.yes_button);
        no_button = (TextView) findViewById(R.id.no_button);
        pro_color_one = (FrameLayout) findViewById(R.id.pro_color_one);
        pro_color_two = (FrameLayout) findViewById(R.id.pro_color_two);
        pro_color_three = (FrameLayout) findViewById(R.id.pro_color_three);
        pro_color_four = (FrameLayout) findViewById(R.id.pro_color_four);
        pro_color_five = (FrameLayout) findViewById(R.id.pro_color_five);
        pro_color_six = (FrameLayout) findViewById(R.id.pro_color_six);
        pro_name = findViewById(R.id.pro_edit);
        // An empty proName leaves the field with whatever text the layout gives it.
        if(proName.length() > 0){
            pro_name.setText(proName);
        }

        img_1 = findViewById(R.id.img_1);
        img_1_select = findViewById(R.id.img_1_select);

        img_2 = findViewById(R.id.img_2);
        img_2_select = findViewById(R.id.img_2_select);

        img_3 = findViewById(R.id.img_3);
        img_3_select = findViewById(R.id.img_3_select);

        img_4 = findViewById(R.id.img_4);
        img_4_select = findViewById(R.id.img_4_select);

        img_5 = findViewById(R.id.img_5);
        img_5_select = findViewById(R.id.img_5_select);

        img_6 = findViewById(R.id.img_6);
        img_6_select = findViewById(R.id.img_6_select);


        // All six swatch containers share this dialog's onClick, which dispatches on the view id.
        pro_color_one.setOnClickListener(this);
        pro_color_two.setOnClickListener(this);
        pro_color_three.setOnClickListener(this);
        pro_color_four.setOnClickListener(this);
        pro_color_five.setOnClickListener(this);
        pro_color_six.setOnClickListener(this);
    }

    //更新颜色UI
    private void updateColor() {
        // Logs the incoming colour, then applies the matching branch; because the six codes
        // differ, at most one branch runs.
        Log.e("updateColor","color= "+color);
        // Matching is exact and case-sensitive: "#ff5d4f" in lower case matches no branch, so the
        // default from initData stays. The codes map to swatches one to six in the order the
        // branches appear, the same mapping onClick uses.
        if (color.equals("#FF5D4F")) {
            img_1.setVisibility(View.GONE);
            img_1_select.setVisibility(View.VISIBLE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);

        }
        if (color.equals("#FFB24F")) {
            Log.e("updateColor","22");
            img_2.setVisibility(View.GONE);
            img_2_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);
        }
        if (color.equals("#FF4FF7")) {
            img_3.setVisibility(View.GONE);
            img_3_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);

        }
        if (color.equals("#4F6FFF")) {
            img_4.setVisibility(View.GONE);
            img_4_select.setVisibility(View.VISIBLE);


            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);

        }
        if (color.equals("#3EB700")) {
            img_5.setVisibility(View.GONE);
            img_5_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_6.setVisibility(View.VISIBLE);
            img_6_select.setVisibility(View.GONE);


        }
        if (color.equals("#04B0E6")) {
            img_6.setVisibility(View.GONE);
            img_6_select.setVisibility(View.VISIBLE);

            img_1.setVisibility(View.VISIBLE);
            img_1_select.setVisibility(View.GONE);

            img_2.setVisibility(View.VISIBLE);
            img_2_select.setVisibility(View.GONE);

            img_3.setVisibility(View.VISIBLE);
            img_3_select.setVisibility(View.GONE);

            img_4.setVisibility(View.VISIBLE);
            img_4_select.setVisibility(View.GONE);

            img_5.setVisibility(View.VISIBLE);
            img_5_select.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        // Each case first stores the swatch's hex code in pro_color, then swaps the images only if
        // that swatch's plain image is visible, meaning it is unselected. Tapping the swatch that
        // is already selected rewrites the same code and leaves the images unchanged.
        switch (v.getId()) {
            // Swatch five stores #3EB700, the code updateColor checks for it, so opening the
            // dialog again with this colour reselects swatch five.
            case R.id.pro_color_five:
                myApplication.pro_color = "#3EB700";
                if (img_5.getVisibility() == View.VISIBLE) {
                    img_5.setVisibility(View.GONE);
                    img_5_select.setVisibility(View.VISIBLE);

                    img_1.setVisibility(View.VISIBLE);
                    img_1_select.setVisibility(View.GONE);

                    img_2.setVisibility(View.VISIBLE);
                    img_2_select.setVisibility(View.GONE);

                    img_3.setVisibility(View.VISIBLE);
                    img_3_select.setVisibility(View.GONE);

                    img_4.setVisibility(View.VISIBLE);
                    img_4_select.setVisibility(View.GONE);

                    img_6.setVisibility(View.VISIBLE);
                    img_6_select.setVisibility(View.GONE);

                }
                break;
            case R.id.pro_color_four:
                myApplication.pro_color = "#4F6FFF";
                if (img_4.getVisibility() == View.VISIBLE) {
                    img_4.setVisibility(View.GONE);
                    img_4_select.setVisibility(View.VISIBLE);

                    img_1.setVisibility(View.VISIBLE);
                    img_1_select.setVisibility(View.GONE);

                    img_2.setVisibility(View.VISIBLE);
                    img_2_select.setVisibility(View.GONE);

                    img_3.setVisibility(View.VISIBLE);
                    img_3_select.setVisibility(View.GONE);

                    img_5.setVisibility(View.VISIBLE);
                    img_5_select.setVisibility(View.GONE);

                    img_6.setVisibility(View.VISIBLE);
                    img_6_select.setVisibility(View.GONE);


                }
                break;
            case R.id.pro_color_one:
                myApplication.pro_color = "#FF5D4F";
                if (img_1.getVisibility() == View.VISIBLE) {
                    img_1.setVisibility(View.GONE);
                    img_1_select.setVisibility(View.VISIBLE);

                    img_2.setVisibility(View.VISIBLE);
                    img_2_select.setVisibility(View.GONE);

                    img_3.setVisibility(View.VISIBLE);
                    img_3_select.setVisibility(View.GONE);

                    img_4.setVisibility(View.VISIBLE);
                    img_4_select.setVisibility(View.GONE);

                    img_5.setVisibility(View.VISIBLE);
                    img_5_select.setVisibility(View.GONE);

                    img_6.setVisibility(View.VISIBLE);
                    img_6_select.setVisibility(View.GONE);


                }

                break;
            case R.id.pro_color_six:
                myApplication.pro_color = "#04B0E6";
                if (img_6.getVisibility() == View.VISIBLE) {
                    img_6.setVisibility(View.GONE);
                    img_6_select.setVisibility(View.VISIBLE);

                    img_1.setVisibility(View.VISIBLE);
                    img_1_select.setVisibility(View.GONE);

                    img_2.setVisibility(View.VISIBLE);
                    img_2_select.setVisibility(View.GONE);

                    img_3.setVisibility(View.VISIBLE);
                    img_3_select.setVisibility(View.GONE);

                    img_4.setVisibility(View.VISIBLE);
                    img_4_select.setVisibility(View.GONE);

                    img_5.setVisibility(View.VISIBLE);
                    img_5_select.setVisibility(View.GONE);
                }
                break;
            case R.id.pro_color_three:
                myApplication.pro_color = "#FF4FF7";
                if (img_3.getVisibility() == View.VISIBLE) {
                    img_3.setVisibility(View.GONE);
                    img_3_select.setVisibility(View.VISIBLE);

                    img_1.setVisibility(View.VISIBLE);
                    img_1_select.setVisibility(View.GONE);

                    img_2.setVisibility(View.VISIBLE);
                    img_2_select.setVisibility(View.GONE);

                    img_4.setVisibility(View.VISIBLE);
                    img_4_select.setVisibility(View.GONE);

                    img_5.setVisibility(View.VISIBLE);
                    img_5_select.setVisibility(View.GONE);

                    img_6.setVisibility(View.VISIBLE);
                    img_6_select.setVisibility(View.GONE);
                }
                break;
            case R.id.pro_color_two:
                myApplication.pro_color = "#FFB24F";
                if (img_2.getVisibility() == View.VISIBLE) {
                    img_2.setVisibility(View.GONE);
                    img_2_select.setVisibility(View.VISIBLE);

                    img_1.setVisibility(View.VISIBLE);
                    img_1_select.setVisibility(View.GONE);

                    img_3.setVisibility(View.VISIBLE);
                    img_3_select.setVisibility(View.GONE);

                    img_4.setVisibility(View.VISIBLE);
                    img_4_select.setVisibility(View.GONE);

                    img_5.setVisibility(View.VISIBLE);
                    img_5_select.setVisibility(View.GONE);

                    img_6.setVisibility(View.VISIBLE);
                    img_6_select.setVisibility(View.GONE);
                }


                break;
        }
    }

    /**
     * Callback for the confirm button; the dialog sets pro_name just before invoking it.
     */
    public interface onYesOnclickListener {
        public abstract void onYesClick();

    }

    /**
     * Callback for the cancel button. This path writes nothing to MyApplication, though pro_color
     * may already hold a colour tapped earlier.
     */
    public interface onNoOnclickListener {
        public abstract void onNoClick();

    }

}
