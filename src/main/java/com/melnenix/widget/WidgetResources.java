/*
 * Groups integer resource ids into nested holders: attribute ids, drawable ids and view ids as
 * single constants, and styleable arrays paired with index constants. Each styleable array lists
 * attribute ids, either Android framework attributes from android.R.attr or the same literal
 * values held in AttrIds. Each companion constant gives the position of one attribute within its
 * array. Nothing here computes anything, so correctness rests on the literals staying in step
 * across the nested classes. An edit to one id or to one array's order must be mirrored in the
 * matching constants.
 */
package com.melnenix.widget;

/**
 * Resource ids used by the widget module.
 */

public final class WidgetResources {

    /**
     * Custom attribute ids as plain constants; each value reappears as a literal inside a
     * StyleableIds array, so changing one here without the matching array entry leaves the two out
     * of step.
     */
    public static final class AttrIds {

        /**
         * The twenty bar_ ids run consecutively from this value, and SettingBar lists them in this
         * same order, which is why its index constants run from 0 through 19.
         */
        public static final int bar_leftDrawable = 2130903147;
        public static final int bar_leftDrawablePadding = 2130903148;
        public static final int bar_leftDrawableSize = 2130903149;
        public static final int bar_leftDrawableTint = 2130903150;
        public static final int bar_leftText = 2130903151;
        public static final int bar_leftTextColor = 2130903152;
        public static final int bar_leftTextHint = 2130903153;
        public static final int bar_leftTextSize = 2130903154;
        public static final int bar_lineDrawable = 2130903155;
        public static final int bar_lineMargin = 2130903156;
        public static final int bar_lineSize = 2130903157;
        public static final int bar_lineVisible = 2130903158;
        public static final int bar_rightDrawable = 2130903159;
        public static final int bar_rightDrawablePadding = 2130903160;
        public static final int bar_rightDrawableSize = 2130903161;
        public static final int bar_rightDrawableTint = 2130903162;
        public static final int bar_rightText = 2130903163;
        public static final int bar_rightTextColor = 2130903164;
        public static final int bar_rightTextHint = 2130903165;
        public static final int bar_rightTextSize = 2130903166;
        /**
         * drawableHeight and drawableWidth are the two entries of DrawableTextView, at indices 0
         * and 1 respectively.
         */
        public static final int drawableHeight = 2130903452;
        public static final int drawableWidth = 2130903460;
        public static final int errorColor = 2130903486;
        public static final int fillDrawable = 2130903538;
        public static final int grade = 2130903590;
        public static final int gradeCount = 2130903591;
        public static final int gradeHeight = 2130903592;
        public static final int gradeSpace = 2130903593;
        public static final int gradeStep = 2130903594;
        public static final int gradeWidth = 2130903595;
        public static final int halfDrawable = 2130903597;
        public static final int inputRegex = 2130903643;
        public static final int normalDrawable = 2130903954;
        /**
         * The three pb_ ids are consecutive and make up the PlayButton array in this same order.
         */
        public static final int pb_animDuration = 2130903987;
        public static final int pb_lineColor = 2130903988;
        public static final int pb_lineSize = 2130903989;
        public static final int progressColor = 2130904013;
        public static final int progressStyle = 2130904014;
        public static final int regexType = 2130904065;
        public static final int scaleRatio = 2130904090;
        public static final int sizeRatio = 2130904201;
        public static final int succeedColor = 2130904307;
        public static final int triangle = 2130904486;
    }

    /**
     * Drawable ids held as single constants; none of them appears in a styleable array.
     */
    public static final class DrawableIds {

        public static final int input_delete_ic = 2131165458;
        public static final int login_close_icon = 2131165469;
        public static final int password_off_ic = 2131165535;
        public static final int password_on_ic = 2131165536;
        public static final int rating_star_fill_ic = 2131165543;
        public static final int rating_star_half_ic = 2131165544;
        public static final int rating_star_off_ic = 2131165545;
    }

    /**
     * View ids held as single constants, kept apart from both attribute and drawable ids.
     */
    public static final class ViewIds {

        public static final int chinese = 2131230889;
        public static final int count = 2131230923;
        public static final int decimal = 2131230943;
        public static final int english = 2131231000;
        public static final int half = 2131231072;
        public static final int idCard = 2131231091;
        public static final int loading = 2131231280;
        public static final int mobile = 2131231312;
        public static final int name = 2131231345;
        public static final int noChinese = 2131231357;
        public static final int nonnull = 2131231361;
        public static final int number = 2131231369;
        public static final int one = 2131231375;
        public static final int progress = 2131231405;
    }

    /**
     * Each int[] is an attribute set and each Name_attr int is an index into that set, the pairing
     * Android's obtainStyledAttributes works with: the returned TypedArray is read at the index
     * constant to get that attribute's value. An index must equal the attribute's position in its
     * array, or the wrong attribute is read.
     */
    public static final class StyleableIds {
        /**
         * Holds a single framework attribute, so its only index is 0.
         */
        public static final int[] CustomViewStub = { android.R.attr.layout };

        public static final int CustomViewStub_android_layout = 0;

        public static final int[] DrawableTextView = { 2130903452, 2130903460 };

        public static final int DrawableTextView_drawableHeight = 0;

        public static final int DrawableTextView_drawableWidth = 1;

        /**
         * Reuses the three consecutive pb_ values from AttrIds, so each index is the attribute's
         * offset from pb_animDuration.
         */
        public static final int[] PlayButton = { 2130903987, 2130903988, 2130903989 };

        public static final int PlayButton_pb_animDuration = 0;

        public static final int PlayButton_pb_lineColor = 1;

        public static final int PlayButton_pb_lineSize = 2;

        public static final int[] RatioFrameLayout = { 2130904201 };

        public static final int RatioFrameLayout_sizeRatio = 0;

        /**
         * Holds inputRegex then regexType, matching AttrIds values 2130903643 and 2130904065,
         * hence indices 0 and 1.
         */
        public static final int[] RegexEditText = { 2130903643, 2130904065 };

        public static final int RegexEditText_inputRegex = 0;

        public static final int RegexEditText_regexType = 1;

        public static final int[] ScaleImageView = { 2130904090 };

        public static final int ScaleImageView_scaleRatio = 0;

        /**
         * Twenty entries in the same order as the bar_ constants in AttrIds; reordering this array
         * requires renumbering every SettingBar_ index below.
         */
        public static final int[] SettingBar = { 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903155, 2130903156, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162, 2130903163, 2130903164, 2130903165, 2130903166 };

        public static final int SettingBar_bar_leftDrawable = 0;

        public static final int SettingBar_bar_leftDrawablePadding = 1;

        public static final int SettingBar_bar_leftDrawableSize = 2;

        public static final int SettingBar_bar_leftDrawableTint = 3;

        public static final int SettingBar_bar_leftText = 4;

        public static final int SettingBar_bar_leftTextColor = 5;

        public static final int SettingBar_bar_leftTextHint = 6;

        public static final int SettingBar_bar_leftTextSize = 7;

        public static final int SettingBar_bar_lineDrawable = 8;

        public static final int SettingBar_bar_lineMargin = 9;

        public static final int SettingBar_bar_lineSize = 10;

        public static final int SettingBar_bar_lineVisible = 11;

        public static final int SettingBar_bar_rightDrawable = 12;

        public static final int SettingBar_bar_rightDrawablePadding = 13;

        public static final int SettingBar_bar_rightDrawableSize = 14;

        public static final int SettingBar_bar_rightDrawableTint = 15;

        /**
         * Worked example: index 16 selects the seventeenth entry, 2130903163, which equals
         * AttrIds.bar_rightText.
         */
        public static final int SettingBar_bar_rightText = 16;

        public static final int SettingBar_bar_rightTextColor = 17;

        public static final int SettingBar_bar_rightTextHint = 18;

        public static final int SettingBar_bar_rightTextSize = 19;

        /**
         * These ids are not consecutive, so an index follows array position rather than value:
         * halfDrawable 2130903597 sits at 7 and normalDrawable 2130903954 at 8, after gradeWidth.
         */
        public static final int[] SimpleRatingBar = { 2130903538, 2130903590, 2130903591, 2130903592, 2130903593, 2130903594, 2130903595, 2130903597, 2130903954 };

        public static final int SimpleRatingBar_fillDrawable = 0;

        public static final int SimpleRatingBar_grade = 1;

        public static final int SimpleRatingBar_gradeCount = 2;

        public static final int SimpleRatingBar_gradeHeight = 3;

        public static final int SimpleRatingBar_gradeSpace = 4;

        public static final int SimpleRatingBar_gradeStep = 5;

        public static final int SimpleRatingBar_gradeWidth = 6;

        public static final int SimpleRatingBar_halfDrawable = 7;

        public static final int SimpleRatingBar_normalDrawable = 8;

        /**
         * Mixes eight framework attributes with the custom triangle id placed last; the index
         * constants below are declared alphabetically rather than in array order, so check each
         * one against its array slot.
         */
        public static final int[] SlantedTextView = { android.R.attr.colorBackground, android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.gravity, android.R.attr.text, android.R.attr.paddingHorizontal, android.R.attr.paddingVertical, 2130904486 };

        public static final int SlantedTextView_android_colorBackground = 0;

        /**
         * gravity is the fifth array entry, hence 4, even though it is declared second among these
         * constants.
         */
        public static final int SlantedTextView_android_gravity = 4;

        public static final int SlantedTextView_android_paddingHorizontal = 6;

        public static final int SlantedTextView_android_paddingVertical = 7;

        public static final int SlantedTextView_android_text = 5;

        public static final int SlantedTextView_android_textColor = 3;

        public static final int SlantedTextView_android_textSize = 1;

        public static final int SlantedTextView_android_textStyle = 2;

        /**
         * triangle is the only custom attribute in this set and sits last, at 8.
         */
        public static final int SlantedTextView_triangle = 8;

        /**
         * Maps errorColor, progressColor, progressStyle and succeedColor to slots 0 to 3, in that
         * order.
         */
        public static final int[] SubmitButton = { 2130903486, 2130904013, 2130904014, 2130904307 };

        public static final int SubmitButton_errorColor = 0;

        public static final int SubmitButton_progressColor = 1;

        public static final int SubmitButton_progressStyle = 2;

        public static final int SubmitButton_succeedColor = 3;

        /**
         * enabled comes before checked in this array, so enabled is index 0 and checked is 1,
         * despite the declaration order below.
         */
        public static final int[] SwitchButton = { android.R.attr.enabled, android.R.attr.checked };

        public static final int SwitchButton_android_checked = 1;

        public static final int SwitchButton_android_enabled = 0;

    }
}
