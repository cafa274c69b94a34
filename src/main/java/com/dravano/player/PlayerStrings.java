package com.dravano.player;

import com.fun.tv.go.south.R;

/**
 * The texts of the player module. Its two problem choosers (the select dialogs and
 * SingleChoiceDialogFragment) offer the app's six feedback problems under the feedback title.
 */
public class PlayerStrings {
    public static final int feedback_title = R.string.set5;
    public static final int feedback_option_one = R.string.set6;
    public static final int feedback_option_two = R.string.set7;
    public static final int feedback_option_three = R.string.set8;
    public static final int feedback_option_four = R.string.set9;
    public static final int feedback_option_five = R.string.set10;
    public static final int feedback_option_six = R.string.set11;
    public static final int dialogConfirm = R.string.sure;
    public static final int choiceDialogTitle = R.string.set5;
    public static final int choiceOption1 = R.string.set6;
    public static final int choiceOption2 = R.string.set7;
    public static final int choiceOption3 = R.string.set8;
    public static final int choiceOption4 = R.string.set9;
    public static final int choiceOption5 = R.string.set10;
    public static final int choiceOption6 = R.string.set11;
}
