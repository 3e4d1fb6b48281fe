/*
 * Declares integer identifiers for animations, attributes, colours, dimensions, drawables, view
 * ids, integers, layouts, mipmaps, raw files, strings, styles, attribute groups and XML files.
 * Each kind sits in its own static nested class, so one simple name such as black can exist in
 * several kinds with different values. Every member is a public static final field set from a
 * literal, so no code runs when a value is read. The int fields are compile-time constants that
 * the Java compiler copies into the classes that read them, so an edited value only reaches those
 * classes once they are recompiled. StyleableRes differs from the other holders: its int[] fields
 * list attribute identifiers, and its int fields are positions into those arrays.
 */
package app.res;

/**
 * A final holder with no fields or methods of its own. Callers reach every value by a qualified
 * name such as AppResources.ColorRes.white or AppResources.IdRes.tvTitle. No instance is needed
 * for any of them.
 */
public final class AppResources {

    /**
     * Twelve animation identifiers, all starting with 0x7f01 and rising down the list. The
     * numbering is not contiguous: bottom_out_activity is 0x7f010016 and left_in_activity is
     * 0x7f01002e. Code must therefore name each constant it needs rather than step from one value
     * to another.
     */
    public static final class AnimRes {
        /**
         * The in and out members of each direction pair (bottom, left, right, top) sit next to
         * each other, one apart. That adjacency only reflects name order: right_out_activity
         * (0x...34) and shake_anim (0x...35) are also one apart but are not a pair. So an exit
         * animation must be passed by its own constant, never derived as the entry value plus one.
         */
        public static final int bottom_in_activity = 0x7f010015;
        /**
         * Holds a value separate from bottom_in_activity just above. Code that needs both an
         * entering and a leaving animation has to supply both constants.
         */
        public static final int bottom_out_activity = 0x7f010016;
        /**
         * left_in_activity and left_out_activity start a new run after a gap in the numbering.
         * Their values come from their place in the list, not from their direction.
         */
        public static final int left_in_activity = 0x7f01002e;
        public static final int left_out_activity = 0x7f01002f;
        /**
         * The right pair is 0x7f010033 and 0x7f010034. The numbers show no relation to the left
         * pair, so a mirrored transition cannot be built by arithmetic on the left values.
         */
        public static final int right_in_activity = 0x7f010033;
        public static final int right_out_activity = 0x7f010034;
        /**
         * shake_anim and shake_interpolator are distinct identifiers of one kind. Passing one
         * where the other is expected will not raise a compile error, because both are plain ints.
         */
        public static final int shake_anim = 0x7f010035;
        public static final int shake_interpolator = 0x7f010036;
        /**
         * slide_down (0x...37) comes before slide_up (0x...38) only because the names sort that
         * way. The values give no hint of which way either one moves.
         */
        public static final int slide_down = 0x7f010037;
        public static final int slide_up = 0x7f010038;
        /**
         * top_in_activity and top_out_activity are the last two animation values. A new animation
         * whose name sorts between existing ones would not fit the current numbering without
         * renumbering its neighbours.
         */
        public static final int top_in_activity = 0x7f010039;
        public static final int top_out_activity = 0x7f01003a;
    }

    /**
     * Attribute identifiers, all starting with 0x7f03. Many of them reappear as entries of the
     * int[] groups in StyleableRes. For example, etv_InitState (0x7f0301ca) is
     * ExpandableTextView[4], the slot named by StyleableRes.ExpandableTextView_etv_InitState = 4.
     * Changing a value here without changing the matching array entry would make the two disagree.
     */
    public static final class AttrRes {
        /**
         * box_bg_color, box_draw_type, box_input_color and box_no_input_color (0x7f0300a3 to
         * 0x7f0300a6) are entries 0 to 3 of StyleableRes.PassWordLayout, in the same order.
         */
        public static final int box_bg_color = 0x7f0300a3;
        public static final int box_draw_type = 0x7f0300a4;
        public static final int box_input_color = 0x7f0300a5;
        public static final int box_no_input_color = 0x7f0300a6;
        /**
         * corner_radius (0x7f030164) is entry 0 of four arrays: RoundCornerBlurView,
         * RoundCornerFrameLayout, RoundCornerImageView and RoundFrameLayout. One attribute
         * identifier is shared by several groups rather than duplicated.
         */
        public static final int corner_radius = 0x7f030164;
        /**
         * customIsAttach (0x7f030174) and customIsDrag (0x7f030175) are exactly the two entries of
         * StyleableRes.AttachButton. They are reached through indices AttachButton_customIsAttach
         * = 0 and AttachButton_customIsDrag = 1.
         */
        public static final int customIsAttach = 0x7f030174;
        public static final int customIsDrag = 0x7f030175;
        /**
         * draw_box_line_size, draw_txt_is_blot and draw_txt_size (0x7f030197 to 0x7f030199) fill
         * positions 4, 5 and 6 of StyleableRes.PassWordLayout.
         */
        public static final int draw_box_line_size = 0x7f030197;
        public static final int draw_txt_is_blot = 0x7f030198;
        public static final int draw_txt_size = 0x7f030199;
        /**
         * The fourteen etv_ attributes run without a gap from 0x7f0301c6 to 0x7f0301d3. Together,
         * in this order, they form the whole StyleableRes.ExpandableTextView array. Position k of
         * that array holds the k-th etv_ constant here, e.g. etv_ToShrinkHint (0x7f0301d0) at
         * index 10.
         */
        public static final int etv_EllipsisHint = 0x7f0301c6;
        public static final int etv_EnableToggle = 0x7f0301c7;
        public static final int etv_GapToExpandHint = 0x7f0301c8;
        public static final int etv_GapToShrinkHint = 0x7f0301c9;
        /**
         * etv_InitState is the example traced in the class comment: index 4 of ExpandableTextView,
         * holding 0x7f0301ca.
         */
        public static final int etv_InitState = 0x7f0301ca;
        /**
         * etv_MaxLinesOnShrink (0x7f0301cb) is index 5 of ExpandableTextView, reached by
         * ExpandableTextView_etv_MaxLinesOnShrink = 5.
         */
        public static final int etv_MaxLinesOnShrink = 0x7f0301cb;
        public static final int etv_ToExpandHint = 0x7f0301cc;
        public static final int etv_ToExpandHintColor = 0x7f0301cd;
        /**
         * The ...ColorBgPressed attributes are separate entries from the plain ...Color ones.
         * etv_ToExpandHintColor is index 7 and etv_ToExpandHintColorBgPressed is index 8, so
         * reading one slot never yields the other.
         */
        public static final int etv_ToExpandHintColorBgPressed = 0x7f0301ce;
        public static final int etv_ToExpandHintShow = 0x7f0301cf;
        public static final int etv_ToShrinkHint = 0x7f0301d0;
        public static final int etv_ToShrinkHintColor = 0x7f0301d1;
        public static final int etv_ToShrinkHintColorBgPressed = 0x7f0301d2;
        /**
         * etv_ToShrinkHintShow (0x7f0301d3) is the last entry of ExpandableTextView, index 13.
         * That array therefore has length 14, and any index of 14 or more would be out of bounds.
         */
        public static final int etv_ToShrinkHintShow = 0x7f0301d3;
        /**
         * fontWeightValue (0x7f03021f) is the only entry of StyleableRes.FontWeightValueTextView,
         * read at index FontWeightValueTextView_fontWeightValue = 0.
         */
        public static final int fontWeightValue = 0x7f03021f;
        /**
         * input_line_color (0x7f03025c), interval_width (0x7f03025e) and is_show_input_line
         * (0x7f030262) are PassWordLayout positions 7, 8 and 9. The array keeps the same rising
         * order as these values.
         */
        public static final int input_line_color = 0x7f03025c;
        public static final int interval_width = 0x7f03025e;
        public static final int is_show_input_line = 0x7f030262;
        /**
         * item_height (0x7f030280) and item_width (0x7f030281) are PassWordLayout positions 10 and
         * 11.
         */
        public static final int item_height = 0x7f030280;
        public static final int item_width = 0x7f030281;
        /**
         * left_bottom_corner_radius (0x7f0302ec) and left_top_corner_radius (0x7f0302ed) are
         * position 1 and 2 of each five-entry corner group in StyleableRes.
         */
        public static final int left_bottom_corner_radius = 0x7f0302ec;
        public static final int left_top_corner_radius = 0x7f0302ed;
        /**
         * maxWidth (0x7f03034e) is the single entry of StyleableRes.max_width_style, at index
         * max_width_style_maxWidth = 0.
         */
        public static final int maxWidth = 0x7f03034e;
        /**
         * pass_inputed_type (0x7f0303aa) and pass_leng (0x7f0303ab) are PassWordLayout positions
         * 12 and 13. As a traced case, PassWordLayout_pass_leng = 13 and PassWordLayout[13] =
         * 0x7f0303ab, which is this pass_leng value.
         */
        public static final int pass_inputed_type = 0x7f0303aa;
        public static final int pass_leng = 0x7f0303ab;
        /**
         * right_bottom_corner_radius (0x7f030412) and right_top_corner_radius (0x7f030413) are
         * positions 3 and 4 of the corner groups. They close those five-entry arrays.
         */
        public static final int right_bottom_corner_radius = 0x7f030412;
        public static final int right_top_corner_radius = 0x7f030413;
        /**
         * textFontWeight (0x7f03054b) is the second entry of StyleableRes.FontWeightTextView,
         * index 1. The first entry of that array, 0x01010585, has no constant in this class.
         */
        public static final int textFontWeight = 0x7f03054b;
        /**
         * text_input_color (0x7f03055a) is the last of the fifteen PassWordLayout entries, index
         * 14. It sorts after textFontWeight because the uppercase F comes before the underscore in
         * character order.
         */
        public static final int text_input_color = 0x7f03055a;
    }

    /**
     * Colour identifiers, all starting with 0x7f05 and rising down the list. Each value is an
     * identifier that rises with the name's place in the list, not with any shade or strength the
     * name mentions. Consecutive values do not imply related colours.
     */
    public static final class ColorRes {
        /**
         * black and black5 to black95 are twenty separate identifiers. They follow character order
         * of the names, not numeric order of the suffix. black45 is 0x7f050029, black5 is
         * 0x7f05002a and black50 is 0x7f05002b, so black5 lands between black45 and black50. A
         * lookup that builds an identifier from a suffix number would pick the wrong entry.
         */
        public static final int black = 0x7f050021;
        public static final int black10 = 0x7f050022;
        public static final int black15 = 0x7f050023;
        public static final int black20 = 0x7f050024;
        public static final int black25 = 0x7f050025;
        public static final int black30 = 0x7f050026;
        public static final int black35 = 0x7f050027;
        public static final int black40 = 0x7f050028;
        public static final int black45 = 0x7f050029;
        /**
         * black5 is the case traced at black: it follows black45 because the character 5 sorts
         * before 50 as text.
         */
        public static final int black5 = 0x7f05002a;
        public static final int black50 = 0x7f05002b;
        public static final int black55 = 0x7f05002c;
        public static final int black60 = 0x7f05002d;
        public static final int black65 = 0x7f05002e;
        public static final int black70 = 0x7f05002f;
        public static final int black75 = 0x7f050030;
        public static final int black80 = 0x7f050031;
        public static final int black85 = 0x7f050032;
        public static final int black90 = 0x7f050033;
        public static final int black95 = 0x7f050034;
        /**
         * blue (0x7f050035) is followed by a gap in the numbering before color_bg_float_view at
         * 0x7f050043.
         */
        public static final int blue = 0x7f050035;
        public static final int color_bg_float_view = 0x7f050043;
        /**
         * The fifteen common_ colours run without a gap from 0x7f050044 to 0x7f050052.
         * common_button_disable_color and common_button_disable_color_bb are two distinct
         * identifiers (0x...45 and 0x...46).
         */
        public static final int common_accent_color = 0x7f050044;
        public static final int common_button_disable_color = 0x7f050045;
        public static final int common_button_disable_color_bb = 0x7f050046;
        public static final int common_button_pressed_color = 0x7f050047;
        public static final int common_cancel_bg_color = 0x7f050048;
        public static final int common_cancel_text_color = 0x7f050049;
        public static final int common_confirm_bg_color = 0x7f05004a;
        public static final int common_confirm_text_color = 0x7f05004b;
        public static final int common_icon_color = 0x7f05004c;
        public static final int common_line_color = 0x7f05004d;
        public static final int common_primary_color = 0x7f05004e;
        public static final int common_primary_dark_color = 0x7f05004f;
        public static final int common_text_color = 0x7f050050;
        public static final int common_text_hint_color = 0x7f050051;
        public static final int common_window_background_color = 0x7f050052;
        /**
         * cr22 (0x7f050053) opens the cr run, ahead of every cr_ name because the digit 2 sorts
         * before the underscore. From cr22 through cr_fef08a the 147 identifiers run 0x7f050053 to
         * 0x7f0500e5 without a gap, and dark_transparent follows at 0x7f0500e6.
         */
        public static final int cr22 = 0x7f050053;
        public static final int cr_066fff = 0x7f050054;
        public static final int cr_0F1231 = 0x7f050055;
        /**
         * cr_111827 and its suffixed forms _20, _70, _80 and _90 are five separate identifiers
         * (0x7f050056 to 0x7f05005a). Picking the plain one where a suffixed one was meant
         * compiles without any error.
         */
        public static final int cr_111827 = 0x7f050056;
        public static final int cr_111827_20 = 0x7f050057;
        public static final int cr_111827_70 = 0x7f050058;
        public static final int cr_111827_80 = 0x7f050059;
        public static final int cr_111827_90 = 0x7f05005a;
        public static final int cr_111_75 = 0x7f05005b;
        public static final int cr_130730 = 0x7f05005c;
        public static final int cr_15BB69 = 0x7f05005d;
        public static final int cr_15BB69_20 = 0x7f05005e;
        public static final int cr_1d2029 = 0x7f05005f;
        public static final int cr_1e1f21 = 0x7f050060;
        public static final int cr_1e1f21_85 = 0x7f050061;
        public static final int cr_1e81 = 0x7f050062;
        public static final int cr_1f2937 = 0x7f050063;
        public static final int cr_22c55e = 0x7f050064;
        public static final int cr_282b32 = 0x7f050065;
        public static final int cr_282b34 = 0x7f050066;
        public static final int cr_292 = 0x7f050067;
        public static final int cr_292f3d = 0x7f050068;
        public static final int cr_2a2b2e = 0x7f050069;
        public static final int cr_2d_60 = 0x7f05006a;
        public static final int cr_333 = 0x7f05006b;
        /**
         * cr_333, cr_333_30 and cr_333_85 are three separate identifiers (0x...6b, 0x...6c,
         * 0x...6d). The suffix is part of the name only.
         */
        public static final int cr_333_30 = 0x7f05006c;
        public static final int cr_333_85 = 0x7f05006d;
        public static final int cr_338bff = 0x7f05006e;
        public static final int cr_34334a_90 = 0x7f05006f;
        public static final int cr_374151 = 0x7f050070;
        public static final int cr_374151_60 = 0x7f050071;
        public static final int cr_393a3e = 0x7f050072;
        public static final int cr_3b3c40 = 0x7f050073;
        public static final int cr_3b82f6 = 0x7f050074;
        public static final int cr_414144 = 0x7f050075;
        public static final int cr_4143 = 0x7f050076;
        public static final int cr_414347 = 0x7f050077;
        public static final int cr_444 = 0x7f050078;
        public static final int cr_474b = 0x7f050079;
        public static final int cr_480808_66 = 0x7f05007a;
        /**
         * cr_494B50 mixes upper and lower case in its name. Its value 0x7f05007b still sits by
         * character order, between cr_480808_66 (0x...7a) and cr_4a4752 (0x...7c).
         */
        public static final int cr_494B50 = 0x7f05007b;
        public static final int cr_4a4752 = 0x7f05007c;
        public static final int cr_4b5563 = 0x7f05007d;
        public static final int cr_4b5563_70 = 0x7f05007e;
        public static final int cr_4d = 0x7f05007f;
        public static final int cr_502e80 = 0x7f050080;
        public static final int cr_5197 = 0x7f050081;
        public static final int cr_555 = 0x7f050082;
        public static final int cr_58 = 0x7f050083;
        public static final int cr_5a5a5c = 0x7f050084;
        public static final int cr_5d61 = 0x7f050085;
        public static final int cr_60a5fa = 0x7f050086;
        public static final int cr_6147fc = 0x7f050087;
        public static final int cr_644f4f = 0x7f050088;
        /**
         * cr_6544fc and cr_6544fc_50 are distinct identifiers one apart, 0x7f050089 and
         * 0x7f05008a.
         */
        public static final int cr_6544fc = 0x7f050089;
        public static final int cr_6544fc_50 = 0x7f05008a;
        public static final int cr_666 = 0x7f05008b;
        public static final int cr_666_10 = 0x7f05008c;
        public static final int cr_6a_66 = 0x7f05008d;
        public static final int cr_6b26e4 = 0x7f05008e;
        public static final int cr_6b7280 = 0x7f05008f;
        public static final int cr_6b7280_10 = 0x7f050090;
        public static final int cr_70_51 = 0x7f050091;
        public static final int cr_7277 = 0x7f050092;
        public static final int cr_73 = 0x7f050093;
        public static final int cr_743bff = 0x7f050094;
        public static final int cr_743bff_20 = 0x7f050095;
        public static final int cr_7574f5 = 0x7f050096;
        public static final int cr_78 = 0x7f050097;
        public static final int cr_797a7c = 0x7f050098;
        public static final int cr_7b36fd = 0x7f050099;
        public static final int cr_8d86 = 0x7f05009a;
        public static final int cr_9347ff = 0x7f05009b;
        public static final int cr_934aff = 0x7f05009c;
        public static final int cr_935fff = 0x7f05009d;
        public static final int cr_954aff = 0x7f05009e;
        public static final int cr_964fff = 0x7f05009f;
        public static final int cr_977 = 0x7f0500a0;
        public static final int cr_9982f4 = 0x7f0500a1;
        public static final int cr_999 = 0x7f0500a2;
        public static final int cr_9ca3af = 0x7f0500a3;
        public static final int cr_9f7 = 0x7f0500a4;
        /**
         * cr_a05cff, cr_a05cff_10 and cr_a05cff_40 are three separate identifiers (0x...a5 to
         * 0x...a7).
         */
        public static final int cr_a05cff = 0x7f0500a5;
        public static final int cr_a05cff_10 = 0x7f0500a6;
        public static final int cr_a05cff_40 = 0x7f0500a7;
        public static final int cr_a171f7 = 0x7f0500a8;
        public static final int cr_a47 = 0x7f0500a9;
        public static final int cr_a594ff = 0x7f0500aa;
        public static final int cr_a5a5a6 = 0x7f0500ab;
        public static final int cr_ac7cef = 0x7f0500ac;
        public static final int cr_afa7cb = 0x7f0500ad;
        public static final int cr_b078ff = 0x7f0500ae;
        public static final int cr_b27bff = 0x7f0500af;
        public static final int cr_b35aff = 0x7f0500b0;
        public static final int cr_b682ff = 0x7f0500b1;
        public static final int cr_bc = 0x7f0500b2;
        public static final int cr_be_20 = 0x7f0500b3;
        public static final int cr_c1abff = 0x7f0500b4;
        public static final int cr_c7a4ff = 0x7f0500b5;
        public static final int cr_c7b = 0x7f0500b6;
        public static final int cr_c8_55 = 0x7f0500b7;
        public static final int cr_caa8f9 = 0x7f0500b8;
        public static final int cr_ccc = 0x7f0500b9;
        public static final int cr_ce3737 = 0x7f0500ba;
        public static final int cr_d0ac = 0x7f0500bb;
        public static final int cr_d1d5db = 0x7f0500bc;
        public static final int cr_d1d5db_20 = 0x7f0500bd;
        public static final int cr_d5ccff = 0x7f0500be;
        public static final int cr_d7b9ff = 0x7f0500bf;
        public static final int cr_d9c1ff = 0x7f0500c0;
        public static final int cr_db4d = 0x7f0500c1;
        public static final int cr_dc26 = 0x7f0500c2;
        public static final int cr_dc26_10 = 0x7f0500c3;
        public static final int cr_dd65f3 = 0x7f0500c4;
        public static final int cr_df = 0x7f0500c5;
        public static final int cr_df0808 = 0x7f0500c6;
        public static final int cr_e1 = 0x7f0500c7;
        public static final int cr_e5e7eb = 0x7f0500c8;
        public static final int cr_e6bf = 0x7f0500c9;
        public static final int cr_eedfff = 0x7f0500ca;
        public static final int cr_eee93 = 0x7f0500cb;
        public static final int cr_ef4444 = 0x7f0500cc;
        public static final int cr_ef9936 = 0x7f0500cd;
        public static final int cr_f1f2f4 = 0x7f0500ce;
        public static final int cr_f2 = 0x7f0500cf;
        public static final int cr_f2365c = 0x7f0500d0;
        public static final int cr_f3 = 0x7f0500d1;
        public static final int cr_f3ca = 0x7f0500d2;
        public static final int cr_f3f4f6 = 0x7f0500d3;
        public static final int cr_f4 = 0x7f0500d4;
        public static final int cr_f5eeff = 0x7f0500d5;
        public static final int cr_f6f8fc = 0x7f0500d6;
        public static final int cr_f8 = 0x7f0500d7;
        public static final int cr_f83651_20 = 0x7f0500d8;
        /**
         * The cr_f93551 family has four members here: the plain name and the _10, _50 and _75
         * forms, from 0x7f0500d9 to 0x7f0500dc. cr_f83651_20 just before it is a different name
         * with its own value.
         */
        public static final int cr_f93551 = 0x7f0500d9;
        public static final int cr_f93551_10 = 0x7f0500da;
        public static final int cr_f93551_50 = 0x7f0500db;
        public static final int cr_f93551_75 = 0x7f0500dc;
        public static final int cr_f9bb35 = 0x7f0500dd;
        public static final int cr_f9f5ff = 0x7f0500de;
        public static final int cr_fa2424 = 0x7f0500df;
        /**
         * cr_fa31 and its _10, _20 and _35 forms are four identifiers, 0x7f0500e0 to 0x7f0500e3.
         */
        public static final int cr_fa31 = 0x7f0500e0;
        public static final int cr_fa31_10 = 0x7f0500e1;
        public static final int cr_fa31_20 = 0x7f0500e2;
        public static final int cr_fa31_35 = 0x7f0500e3;
        public static final int cr_fe5151 = 0x7f0500e4;
        public static final int cr_fef08a = 0x7f0500e5;
        public static final int dark_transparent = 0x7f0500e6;
        /**
         * After dark_transparent the numbering jumps from 0x7f0500e6 to gold at 0x7f050115, then
         * again to light_transparent at 0x7f05011a and to orange at 0x7f0502f6. Values cannot be
         * counted from the first colour.
         */
        public static final int gold = 0x7f050115;
        public static final int gray = 0x7f050116;
        public static final int green = 0x7f050117;
        public static final int light_transparent = 0x7f05011a;
        public static final int orange = 0x7f0502f6;
        /**
         * panda is used as it stands. Like its neighbours, it is just an identifier in the rising
         * sequence, 0x7f0502f7.
         */
        public static final int panda = 0x7f0502f7;
        public static final int pass_view_rect_input = 0x7f0502f8;
        public static final int pink = 0x7f0502f9;
        public static final int purple = 0x7f050303;
        public static final int red = 0x7f050305;
        public static final int regi_line_color = 0x7f050306;
        public static final int shimmer_color = 0x7f05030d;
        public static final int text_highlight_color = 0x7f050317;
        /**
         * transparent (0x7f05031a) is separate from dark_transparent and light_transparent; the
         * three share no value.
         */
        public static final int transparent = 0x7f05031a;
        /**
         * white and white5 to white95 follow the same text ordering as the black group. white45 is
         * 0x7f05033e, white5 is 0x7f05033f and white50 is 0x7f050340. white79 (0x7f050346) sits
         * between white75 and white80 and has no black counterpart.
         */
        public static final int white = 0x7f050336;
        public static final int white10 = 0x7f050337;
        public static final int white15 = 0x7f050338;
        public static final int white20 = 0x7f050339;
        public static final int white25 = 0x7f05033a;
        public static final int white30 = 0x7f05033b;
        public static final int white35 = 0x7f05033c;
        public static final int white40 = 0x7f05033d;
        public static final int white45 = 0x7f05033e;
        public static final int white5 = 0x7f05033f;
        public static final int white50 = 0x7f050340;
        public static final int white55 = 0x7f050341;
        public static final int white60 = 0x7f050342;
        public static final int white65 = 0x7f050343;
        public static final int white70 = 0x7f050344;
        public static final int white75 = 0x7f050345;
        public static final int white79 = 0x7f050346;
        public static final int white80 = 0x7f050347;
        public static final int white85 = 0x7f050348;
        public static final int white90 = 0x7f050349;
        public static final int white95 = 0x7f05034a;
        /**
         * yellow (0x7f05034b) is the last colour identifier and the highest value in this class.
         */
        public static final int yellow = 0x7f05034b;
    }

    /**
     * Three dimension identifiers, starting with 0x7f06 and far apart. Each holds an identifier,
     * not a size in pixels, so it must go through a lookup before use in layout arithmetic.
     */
    public static final class DimenRes {
        public static final int button_circle_size = 0x7f060053;
        public static final int dialog_ui_round_size = 0x7f060091;
        /**
         * line_size (0x7f060222) is the last and highest of the three. Its distance from
         * dialog_ui_round_size (0x7f060091) reflects gaps in the numbering, not any size
         * difference.
         */
        public static final int line_size = 0x7f060222;
    }

    /**
     * Drawable identifiers, all starting with 0x7f07 and rising down the list, with gaps such as
     * arrows_top_ic 0x7f070080 to avatar_camera_ic 0x7f07008d. State selectors and the single
     * images they might switch between are separate entries, and nothing here ties one to another.
     */
    public static final class DrawableRes {
        public static final int add_ic = 0x7f070079;
        public static final int add_my_role_icon = 0x7f07007a;
        public static final int add_role_create_label_icon = 0x7f07007b;
        /**
         * The five arrows_ images are consecutive identifiers, 0x7f07007c to 0x7f070080. A
         * direction can't be picked by offset unless that order is kept, and a new arrow name
         * would break it.
         */
        public static final int arrows_bottom_ic = 0x7f07007c;
        public static final int arrows_end_ic = 0x7f07007d;
        public static final int arrows_left_ic = 0x7f07007e;
        public static final int arrows_right_ic = 0x7f07007f;
        public static final int arrows_top_ic = 0x7f070080;
        public static final int avatar_camera_ic = 0x7f07008d;
        public static final int avatar_placeholder_ic = 0x7f07008e;
        public static final int bg_popup_with_arrow = 0x7f070094;
        /**
         * button_circle_selector and button_rect_selector are separate drawables with nothing
         * shared. The ButtonStyle and RectButtonStyle entries in StyleRes are different
         * identifiers again.
         */
        public static final int button_circle_selector = 0x7f07009d;
        public static final int button_rect_selector = 0x7f07009e;
        public static final int camera_ic = 0x7f07009f;
        public static final int chat_bg_add_icon = 0x7f0700a0;
        public static final int chat_bg_check_icon = 0x7f0700a1;
        public static final int chat_bg_replace_icon = 0x7f0700a2;
        public static final int chat_home_introduce_details_icon = 0x7f0700a3;
        public static final int chat_home_introduce_plot_icon = 0x7f0700a4;
        public static final int chat_msg_send_ic = 0x7f0700a5;
        /**
         * The chat_pop_menu_ images run from 0x7f0700a6 to 0x7f0700ac. Their order follows the
         * names, so a menu that lists them by identifier order gets alphabetical order.
         */
        public static final int chat_pop_menu_copy = 0x7f0700a6;
        public static final int chat_pop_menu_forward = 0x7f0700a7;
        public static final int chat_pop_menu_memory_icon = 0x7f0700a8;
        public static final int chat_pop_menu_message_backtracking = 0x7f0700a9;
        public static final int chat_pop_menu_message_rebuild = 0x7f0700aa;
        public static final int chat_pop_menu_message_rewrite = 0x7f0700ab;
        public static final int chat_pop_menu_text_withdraw_icon = 0x7f0700ac;
        /**
         * The checkbox images come in sized forms (_14, _16, _20), a plain form and a _red form,
         * for both checked and disable. checkbox_checked_14_ic (0x7f0700ad) and
         * checkbox_disable_14_ic (0x7f0700b2) are five apart only because five checked variants
         * sit between them.
         */
        public static final int checkbox_checked_14_ic = 0x7f0700ad;
        public static final int checkbox_checked_16_ic = 0x7f0700ae;
        public static final int checkbox_checked_20_ic = 0x7f0700af;
        public static final int checkbox_checked_ic = 0x7f0700b0;
        public static final int checkbox_checked_red_ic = 0x7f0700b1;
        public static final int checkbox_disable_14_ic = 0x7f0700b2;
        public static final int checkbox_disable_16_ic = 0x7f0700b3;
        public static final int checkbox_disable_20_ic = 0x7f0700b4;
        public static final int checkbox_disable_ic = 0x7f0700b5;
        public static final int checkbox_disable_red_ic = 0x7f0700b6;
        /**
         * checkbox_selector and its _14, _16, _20 and _red forms (0x7f0700b7 to 0x7f0700bb) are
         * distinct from the checked and disable images above. Swapping one for another compiles
         * without complaint, since all are ints.
         */
        public static final int checkbox_selector = 0x7f0700b7;
        public static final int checkbox_selector_14 = 0x7f0700b8;
        public static final int checkbox_selector_16 = 0x7f0700b9;
        public static final int checkbox_selector_20 = 0x7f0700ba;
        public static final int checkbox_selector_red = 0x7f0700bb;
        public static final int close_dialog_ic = 0x7f0700bc;
        public static final int close_home_synopsis_icon = 0x7f0700bd;
        public static final int close_little_icon = 0x7f0700be;
        public static final int close_role_create_label_icon = 0x7f0700bf;
        public static final int close_tips_ic = 0x7f0700c0;
        public static final int comment_liked_ic = 0x7f0700c1;
        public static final int comment_reply_to_ic = 0x7f0700c2;
        public static final int comment_un_liked_ic = 0x7f0700c3;
        /**
         * The compound_normal_ images repeat the sized and _red pattern of the checkbox group, at
         * 0x7f0700c6 to 0x7f0700ca.
         */
        public static final int compound_normal_14_ic = 0x7f0700c6;
        public static final int compound_normal_16_ic = 0x7f0700c7;
        public static final int compound_normal_20_ic = 0x7f0700c8;
        public static final int compound_normal_ic = 0x7f0700c9;
        public static final int compound_normal_red_ic = 0x7f0700ca;
        public static final int countdown_color_selector = 0x7f0700cb;
        public static final int empty_follow_ic = 0x7f0700d1;
        public static final int empty_message_ic = 0x7f0700d2;
        public static final int guide_indicator_onboarding_selected_icon = 0x7f0700d4;
        public static final int guide_indicator_onboarding_unselected_icon = 0x7f0700d5;
        public static final int home_chat_more_enter_icon = 0x7f0700d6;
        public static final int home_chat_more_icon = 0x7f0700d7;
        public static final int home_chat_more_mode_hot_img = 0x7f0700d8;
        /**
         * The home_chat_ entries mix a selector (home_chat_selector, 0x7f0700dd) with selected,
         * not-selected and disabled images. Each has its own value, and the selector is not
         * computed from the images.
         */
        public static final int home_chat_not_selected_icon = 0x7f0700d9;
        public static final int home_chat_resend_icon = 0x7f0700da;
        public static final int home_chat_selected_disable_icon = 0x7f0700db;
        public static final int home_chat_selected_icon = 0x7f0700dc;
        public static final int home_chat_selector = 0x7f0700dd;
        public static final int home_chat_share_icon = 0x7f0700de;
        /**
         * Names ending in 2 (home_create_not_selected_icon2, home_message_not_selected_icon2 and
         * the like) are separate identifiers from the names without the 2.
         * home_create_not_selected_icon is 0x7f0700df and the ...icon2 form is 0x7f0700e0.
         */
        public static final int home_create_not_selected_icon = 0x7f0700df;
        public static final int home_create_not_selected_icon2 = 0x7f0700e0;
        public static final int home_enter_icon = 0x7f0700e1;
        public static final int home_follow_disabled_icon = 0x7f0700e2;
        public static final int home_follow_icon = 0x7f0700e3;
        public static final int home_function_more_icon = 0x7f0700e4;
        /**
         * The home_function_more_ images run from 0x7f0700e5 to 0x7f0700e9, after
         * home_function_more_icon at 0x7f0700e4.
         */
        public static final int home_function_more_picture_icon = 0x7f0700e5;
        public static final int home_function_more_report_icon = 0x7f0700e6;
        public static final int home_function_more_restart_icon = 0x7f0700e7;
        public static final int home_function_more_share_icon = 0x7f0700e8;
        public static final int home_function_more_shield_icon = 0x7f0700e9;
        public static final int home_home_selected_icon = 0x7f0700ea;
        public static final int home_home_selector = 0x7f0700eb;
        public static final int home_inspiration_icon = 0x7f0700ec;
        public static final int home_keep_chat_icon = 0x7f0700ed;
        public static final int home_message_not_selected_icon = 0x7f0700ee;
        public static final int home_message_not_selected_icon2 = 0x7f0700ef;
        public static final int home_message_selected_icon2 = 0x7f0700f0;
        /**
         * home_message_selector and home_message_selector2 (0x7f0700f1, 0x7f0700f2) are two
         * identifiers. The same split holds for home_my_selector and home_square_selector.
         */
        public static final int home_message_selector = 0x7f0700f1;
        public static final int home_message_selector2 = 0x7f0700f2;
        public static final int home_messages_icon = 0x7f0700f3;
        public static final int home_mode_questions_icon = 0x7f0700f4;
        public static final int home_mode_selected_icon = 0x7f0700f5;
        public static final int home_my_not_selected_icon = 0x7f0700f6;
        public static final int home_my_not_selected_icon2 = 0x7f0700f7;
        public static final int home_my_selected_icon2 = 0x7f0700f8;
        public static final int home_my_selector = 0x7f0700f9;
        public static final int home_my_selector2 = 0x7f0700fa;
        public static final int home_not_selected_icon = 0x7f0700fb;
        public static final int home_share_chat_icon = 0x7f0700fc;
        public static final int home_square_not_selected_icon = 0x7f0700fd;
        public static final int home_square_not_selected_icon2 = 0x7f0700fe;
        public static final int home_square_selected_icon2 = 0x7f0700ff;
        public static final int home_square_selector = 0x7f070100;
        public static final int home_square_selector2 = 0x7f070101;
        public static final int home_tip_details_icon = 0x7f070102;
        public static final int home_tip_write_icon = 0x7f070103;
        public static final int image_error_ic = 0x7f07010e;
        public static final int image_loading_ic = 0x7f07010f;
        public static final int image_preview_indicator = 0x7f070110;
        public static final int info_ic = 0x7f070111;
        public static final int launch_page_name_img = 0x7f07011c;
        public static final int login_close_icon = 0x7f07011d;
        public static final int memory_book_memory_icon = 0x7f070130;
        /**
         * The message_interaction_ images form one run, 0x7f070131 to 0x7f070139.
         * message_interaction_comment_2_icon comes before message_interaction_comment_icon because
         * 2 sorts before i.
         */
        public static final int message_interaction_all_icon = 0x7f070131;
        public static final int message_interaction_comment_2_icon = 0x7f070132;
        public static final int message_interaction_comment_icon = 0x7f070133;
        public static final int message_interaction_expand_icon = 0x7f070134;
        public static final int message_interaction_get_icon = 0x7f070135;
        public static final int message_interaction_get_like_icon = 0x7f070136;
        public static final int message_interaction_like_icon = 0x7f070137;
        public static final int message_interaction_selected_icon = 0x7f070138;
        public static final int message_interaction_send_icon = 0x7f070139;
        public static final int message_notification_ic = 0x7f07013a;
        public static final int my_invite_page_copy_icon = 0x7f070145;
        public static final int my_invite_page_enter_icon = 0x7f070146;
        public static final int my_invite_page_rule_icon = 0x7f070147;
        public static final int my_name_edit_icon = 0x7f070148;
        public static final int my_role_message_icon = 0x7f070149;
        public static final int my_role_more_icon = 0x7f07014a;
        public static final int my_set_icon = 0x7f07014b;
        public static final int my_uid_copy_icon = 0x7f07014c;
        /**
         * The one_key_login_btn_ entries (bg, normal, press, unable) are four identifiers,
         * 0x7f07015a to 0x7f07015d.
         */
        public static final int one_key_login_btn_bg = 0x7f07015a;
        public static final int one_key_login_btn_normal = 0x7f07015b;
        public static final int one_key_login_btn_press = 0x7f07015c;
        public static final int one_key_login_btn_unable = 0x7f07015d;
        /**
         * page_background_color is in the drawable class, not in ColorRes. Its value 0x7f07015e
         * must go where a drawable identifier is read; it is not a colour identifier.
         */
        public static final int page_background_color = 0x7f07015e;
        public static final int pay_succeed_ic = 0x7f070161;
        public static final int plot_create_text_mention_icon = 0x7f070162;
        public static final int progress_gradient_bg = 0x7f070163;
        public static final int radiobutton_checked_ic = 0x7f070164;
        public static final int radiobutton_disable_ic = 0x7f070165;
        public static final int radiobutton_selector = 0x7f070166;
        public static final int reboot_ic = 0x7f07016a;
        /**
         * The role_center_ images run from 0x7f07016b to 0x7f070176. The _1 and _2 forms of back
         * and share are each separate identifiers.
         */
        public static final int role_center_back_1_icon = 0x7f07016b;
        public static final int role_center_back_2_icon = 0x7f07016c;
        public static final int role_center_chat_enter_icon = 0x7f07016d;
        public static final int role_center_follow_icon = 0x7f07016e;
        public static final int role_center_gender_female_icon = 0x7f07016f;
        public static final int role_center_gender_male_icon = 0x7f070170;
        public static final int role_center_gender_other_icon = 0x7f070171;
        public static final int role_center_prologue_icon = 0x7f070172;
        public static final int role_center_share_1_icon = 0x7f070173;
        public static final int role_center_share_2_icon = 0x7f070174;
        public static final int role_center_synopsis_decoration_icon = 0x7f070175;
        public static final int role_center_underline_icon = 0x7f070176;
        public static final int role_create_figure_left_icon = 0x7f070177;
        public static final int role_create_figure_selected_img = 0x7f070178;
        /**
         * The role_create_gender_ images and role_create_gendert_selector (0x7f07017f) are
         * separate entries; the name of the selector is used as it stands.
         */
        public static final int role_create_gender_selected_disable_icon = 0x7f070179;
        public static final int role_create_gender_selected_female_icon = 0x7f07017a;
        public static final int role_create_gender_selected_icon = 0x7f07017b;
        public static final int role_create_gender_selected_male_icon = 0x7f07017c;
        public static final int role_create_gender_selected_other_icon = 0x7f07017d;
        public static final int role_create_gender_unselected_icon = 0x7f07017e;
        public static final int role_create_gendert_selector = 0x7f07017f;
        public static final int role_create_generate_icon = 0x7f070180;
        public static final int role_create_image_add_icon = 0x7f070181;
        public static final int role_create_profile_cropping_icon = 0x7f070182;
        public static final int role_create_style_selected_img = 0x7f070183;
        public static final int role_create_trim_icon = 0x7f070184;
        public static final int role_create_voice_play_icon = 0x7f070185;
        public static final int roll_accent_bg = 0x7f070186;
        public static final int share_ic = 0x7f070188;
        public static final int square_search_icon = 0x7f070189;
        /**
         * status_empty_ic, status_error_ic and status_network_ic are three consecutive
         * identifiers, 0x7f07018a to 0x7f07018c.
         */
        public static final int status_empty_ic = 0x7f07018a;
        public static final int status_error_ic = 0x7f07018b;
        public static final int status_network_ic = 0x7f07018c;
        public static final int succeed_ic = 0x7f07018d;
        public static final int teen_mode_ic = 0x7f07018e;
        /**
         * The tips_ images (0x7f070191 to 0x7f070194) and the toast_ images (0x7f070195,
         * 0x7f070196) are two runs that happen to touch. Adjacency here does not group them.
         */
        public static final int tips_error_ic = 0x7f070191;
        public static final int tips_finish_ic = 0x7f070192;
        public static final int tips_warn_risk_ic = 0x7f070193;
        public static final int tips_warning_ic = 0x7f070194;
        public static final int toast_success_ic = 0x7f070195;
        public static final int toast_wait_ic = 0x7f070196;
        public static final int transparent_image = 0x7f070199;
        public static final int transparent_selector = 0x7f07019a;
        /**
         * The video_ images begin after a gap at 0x7f0701be. Brightness and volume each come in
         * low, medium and high forms, and volume also has a mute form.
         */
        public static final int video_brightness_high_ic = 0x7f0701be;
        public static final int video_brightness_low_ic = 0x7f0701bf;
        public static final int video_brightness_medium_ic = 0x7f0701c0;
        public static final int video_lock_close_ic = 0x7f0701c1;
        public static final int video_lock_open_ic = 0x7f0701c2;
        public static final int video_progress_ball_bg = 0x7f0701c3;
        public static final int video_progress_bg = 0x7f0701c4;
        public static final int video_schedule_forward_ic = 0x7f0701c5;
        public static final int video_schedule_rewind_ic = 0x7f0701c6;
        public static final int video_volume_high_ic = 0x7f0701c7;
        public static final int video_volume_low_ic = 0x7f0701c8;
        public static final int video_volume_medium_ic = 0x7f0701c9;
        public static final int video_volume_mute_ic = 0x7f0701ca;
        public static final int videocam_ic = 0x7f0701cb;
        public static final int vip_page_candy_timeout_icon = 0x7f0701cc;
        /**
         * vip_page_permission_icon (0x7f0701cd) is the last and highest drawable identifier.
         */
        public static final int vip_page_permission_icon = 0x7f0701cd;
    }

    /**
     * View identifiers, all starting with 0x7f08 and rising down the list. Many names come in a
     * camelCase form and an underscore form, such as ablBar (0x7f080013) and abl_bar (0x7f080014).
     * These are different identifiers: a view tagged with one is not found by a lookup with the
     * other, so both forms must be used exactly as each layout declares them.
     */
    public static final class IdRes {
        /**
         * ablBar and abl_bar are the first such pair. Their values are one apart only because the
         * names sort next to each other.
         */
        public static final int ablBar = 0x7f080013;
        public static final int abl_bar = 0x7f080014;
        public static final int arrow = 0x7f08005a;
        public static final int banner = 0x7f080074;
        /**
         * IdRes.black (0x7f08007f) is unrelated to ColorRes.black (0x7f050021). If both nested
         * classes are statically imported, an unqualified black is ambiguous and will not compile,
         * so such references need the class name.
         */
        public static final int black = 0x7f08007f;
        public static final int blurView = 0x7f080081;
        public static final int blurViewInput = 0x7f080082;
        /**
         * bold, along with extraBold, extraLight, light, medium, normal, semiBold and thin further
         * down, is a view identifier here like any other in this class. Each holds its own value,
         * e.g. bold 0x7f080083 and semiBold 0x7f080325.
         */
        public static final int bold = 0x7f080083;
        public static final int btnCommit = 0x7f08008f;
        public static final int btn_guide_complete = 0x7f080091;
        public static final int calendarDayText = 0x7f080097;
        public static final int calendarRecyclerView = 0x7f080098;
        public static final int cbCheck = 0x7f08009c;
        public static final int cbCheckbox = 0x7f08009d;
        public static final int cb_image_select_check = 0x7f08009e;
        public static final int ci_image_preview_indicator = 0x7f0800b0;
        public static final int codeLayout = 0x7f0800b8;
        /**
         * ctlBar (0x7f0800ce) and ctl_bar (0x7f0800cf) are the same kind of camelCase/underscore
         * pair as ablBar and abl_bar.
         */
        public static final int ctlBar = 0x7f0800ce;
        public static final int ctl_bar = 0x7f0800cf;
        public static final int cvBody = 0x7f0800d4;
        public static final int cvCancel = 0x7f0800d5;
        public static final int cvParent = 0x7f0800d6;
        public static final int cvResetCountdown = 0x7f0800d7;
        public static final int cv_guide_indicator = 0x7f0800d8;
        public static final int cv_player_view_message = 0x7f0800d9;
        public static final int cv_ui_layout = 0x7f0800da;
        public static final int dialog_root = 0x7f0800ea;
        public static final int dl_crash_drawer = 0x7f0800f2;
        /**
         * The edt entries include several camelCase/underscore pairs: edtContent and edt_content,
         * edtInput and edt_input, edtName and edt_name. Each member of a pair has its own value,
         * e.g. edtInput 0x7f080108 and edt_input 0x7f080110.
         */
        public static final int edtContact = 0x7f080105;
        public static final int edtContent = 0x7f080106;
        public static final int edtImageDescription = 0x7f080107;
        public static final int edtInput = 0x7f080108;
        public static final int edtIntroduction = 0x7f080109;
        public static final int edtName = 0x7f08010a;
        public static final int edtNum = 0x7f08010b;
        public static final int edtOpenRemark = 0x7f08010c;
        public static final int edtSearch = 0x7f08010d;
        public static final int edtSettings = 0x7f08010e;
        public static final int edt_content = 0x7f08010f;
        public static final int edt_input = 0x7f080110;
        public static final int edt_name = 0x7f080111;
        public static final int edt_personality_signature = 0x7f080112;
        public static final int edt_setting = 0x7f080113;
        /**
         * etCode (0x7f08011b) and et_code (0x7f08011f) are distinct. etEmail, etImageCaptcha and
         * etPhone sit between them because of character order.
         */
        public static final int etCode = 0x7f08011b;
        public static final int etEmail = 0x7f08011c;
        public static final int etImageCaptcha = 0x7f08011d;
        public static final int etPhone = 0x7f08011e;
        public static final int et_code = 0x7f08011f;
        /**
         * expand (0x7f080121), fold (0x7f08014d) and shrink (0x7f080334) are plain view
         * identifiers. They carry no state value and are spread far apart in the numbering.
         */
        public static final int expand = 0x7f080121;
        public static final int expandableLayout = 0x7f080123;
        public static final int extraBold = 0x7f080125;
        public static final int extraLight = 0x7f080126;
        public static final int fab_image_select_floating = 0x7f080127;
        public static final int fab_video_select_floating = 0x7f080128;
        /**
         * The fl entries pair in the same way: flAvatar (0x7f080134) with fl_avatar (0x7f080142),
         * and flParent (0x7f08013f) with fl_parent (0x7f080145).
         */
        public static final int flAvatar = 0x7f080134;
        public static final int flBtnAddSound = 0x7f080135;
        public static final int flBtnCrop = 0x7f080136;
        public static final int flBtnSettingAuthStatus = 0x7f080137;
        public static final int flChatMessages = 0x7f080138;
        public static final int flImageAdd = 0x7f080139;
        public static final int flInputImage = 0x7f08013a;
        public static final int flList = 0x7f08013b;
        public static final int flMember = 0x7f08013c;
        public static final int flMore = 0x7f08013d;
        public static final int flMsgContent = 0x7f08013e;
        public static final int flParent = 0x7f08013f;
        public static final int flPlay = 0x7f080140;
        public static final int flToChat = 0x7f080141;
        public static final int fl_avatar = 0x7f080142;
        public static final int fl_body = 0x7f080143;
        public static final int fl_image_select_check = 0x7f080144;
        public static final int fl_parent = 0x7f080145;
        public static final int fl_top = 0x7f080146;
        public static final int fl_ui_cancel = 0x7f080147;
        public static final int fl_video_select_check = 0x7f080148;
        public static final int fold = 0x7f08014d;
        /**
         * fragmentContainer (0x7f080150) and fragment_container (0x7f080151) are two identifiers.
         * Content placed into one is not found under the other.
         */
        public static final int fragmentContainer = 0x7f080150;
        public static final int fragment_container = 0x7f080151;
        /**
         * hlHint (0x7f080165) and hl_hint (0x7f080167) are distinct. hl_browser_hint sits between
         * them.
         */
        public static final int hlHint = 0x7f080165;
        public static final int hl_browser_hint = 0x7f080166;
        public static final int hl_hint = 0x7f080167;
        public static final int hl_image_select_hint = 0x7f080168;
        public static final int hl_status_hint = 0x7f080169;
        public static final int hl_video_select_hint = 0x7f08016a;
        public static final int hssvList = 0x7f080170;
        /**
         * The ivBtn entries run from 0x7f080196 to 0x7f0801af. The camelCase iv names end at ivVip
         * (0x7f0801c3), and the iv_ names start at iv_album_icon (0x7f0801c4).
         */
        public static final int ivAdd = 0x7f080191;
        /**
         * ivAvatar (0x7f080192) and iv_avatar (0x7f0801c5) are another pair with separate values.
         * The same holds for ivChecked/iv_checked, ivIcon/iv_icon, ivImage/iv_image and
         * ivLogo/iv_logo.
         */
        public static final int ivAvatar = 0x7f080192;
        /**
         * ivBannerImage, ivBannerImage2 and ivBannerImage3 are three consecutive identifiers. The
         * numeric suffix is part of the name, not an offset to add.
         */
        public static final int ivBannerImage = 0x7f080193;
        public static final int ivBannerImage2 = 0x7f080194;
        public static final int ivBannerImage3 = 0x7f080195;
        public static final int ivBtnBack = 0x7f080196;
        public static final int ivBtnBackShare = 0x7f080197;
        public static final int ivBtnChatMore = 0x7f080198;
        public static final int ivBtnChatShareForward = 0x7f080199;
        public static final int ivBtnClose = 0x7f08019a;
        public static final int ivBtnContinueChat = 0x7f08019b;
        public static final int ivBtnDel = 0x7f08019c;
        public static final int ivBtnDetails = 0x7f08019d;
        public static final int ivBtnEdit = 0x7f08019e;
        public static final int ivBtnFollow = 0x7f08019f;
        public static final int ivBtnImageDel = 0x7f0801a0;
        public static final int ivBtnInputImageClose = 0x7f0801a1;
        public static final int ivBtnInputMore = 0x7f0801a2;
        public static final int ivBtnInspiration = 0x7f0801a3;
        public static final int ivBtnMember = 0x7f0801a4;
        public static final int ivBtnMessageStatus = 0x7f0801a5;
        public static final int ivBtnMore = 0x7f0801a6;
        public static final int ivBtnPermanentMemoryQuestions = 0x7f0801a7;
        public static final int ivBtnQuestions = 0x7f0801a8;
        public static final int ivBtnReplace = 0x7f0801a9;
        public static final int ivBtnRule = 0x7f0801aa;
        public static final int ivBtnSend = 0x7f0801ab;
        public static final int ivBtnSetting = 0x7f0801ac;
        public static final int ivBtnShare = 0x7f0801ad;
        public static final int ivBtnVoice = 0x7f0801ae;
        public static final int ivBtnWrite = 0x7f0801af;
        public static final int ivCaptcha = 0x7f0801b0;
        public static final int ivChatBg = 0x7f0801b1;
        public static final int ivChecked = 0x7f0801b2;
        public static final int ivContentImage = 0x7f0801b3;
        public static final int ivEmptyTip = 0x7f0801b4;
        public static final int ivExpand = 0x7f0801b5;
        public static final int ivFollow = 0x7f0801b6;
        public static final int ivFree = 0x7f0801b7;
        public static final int ivIcon = 0x7f0801b8;
        public static final int ivImage = 0x7f0801b9;
        public static final int ivImageAdd = 0x7f0801ba;
        public static final int ivImageBg = 0x7f0801bb;
        public static final int ivInputImage = 0x7f0801bc;
        public static final int ivLogo = 0x7f0801bd;
        public static final int ivMaskView = 0x7f0801be;
        public static final int ivMember = 0x7f0801bf;
        public static final int ivPlotTag = 0x7f0801c0;
        public static final int ivSelected = 0x7f0801c1;
        public static final int ivSex = 0x7f0801c2;
        public static final int ivVip = 0x7f0801c3;
        public static final int iv_album_icon = 0x7f0801c4;
        public static final int iv_avatar = 0x7f0801c5;
        public static final int iv_avatar_camera = 0x7f0801c6;
        public static final int iv_bg = 0x7f0801c7;
        public static final int iv_bg_image = 0x7f0801c8;
        public static final int iv_btn_back = 0x7f0801c9;
        public static final int iv_btn_close = 0x7f0801ca;
        public static final int iv_btn_copy = 0x7f0801cb;
        public static final int iv_btn_send = 0x7f0801cc;
        public static final int iv_checked = 0x7f0801cd;
        public static final int iv_close = 0x7f0801ce;
        public static final int iv_code = 0x7f0801cf;
        public static final int iv_crash_info = 0x7f0801d0;
        public static final int iv_crash_restart = 0x7f0801d1;
        public static final int iv_crash_share = 0x7f0801d2;
        public static final int iv_expandable = 0x7f0801d3;
        public static final int iv_home_navigation_icon = 0x7f0801d4;
        public static final int iv_icon = 0x7f0801d5;
        public static final int iv_image = 0x7f0801d6;
        public static final int iv_image_select_image = 0x7f0801d7;
        public static final int iv_liked = 0x7f0801d8;
        public static final int iv_logo = 0x7f0801d9;
        public static final int iv_name_reply = 0x7f0801da;
        public static final int iv_play = 0x7f0801db;
        public static final int iv_player_view_control = 0x7f0801dc;
        public static final int iv_player_view_left = 0x7f0801dd;
        public static final int iv_player_view_lock = 0x7f0801de;
        public static final int iv_splash_debug = 0x7f0801df;
        public static final int iv_splash_name = 0x7f0801e0;
        public static final int iv_status_icon = 0x7f0801e1;
        /**
         * iv_status_retry and iv_status_text are view identifiers despite their prefix. They are
         * used as they stand.
         */
        public static final int iv_status_retry = 0x7f0801e2;
        public static final int iv_status_text = 0x7f0801e3;
        public static final int iv_tips_icon = 0x7f0801e4;
        public static final int iv_title_avatar = 0x7f0801e5;
        public static final int iv_video_select_check = 0x7f0801e6;
        public static final int iv_video_select_image = 0x7f0801e7;
        /**
         * lavLoading (0x7f0801ec) and lav_loading (0x7f0801ed) form a pair. The other lav entries
         * are single names.
         */
        public static final int lavAudioView = 0x7f0801eb;
        public static final int lavLoading = 0x7f0801ec;
        public static final int lav_loading = 0x7f0801ed;
        public static final int lav_player_view_lottie = 0x7f0801ee;
        public static final int lav_sound_lottie = 0x7f0801ef;
        public static final int lav_splash_lottie = 0x7f0801f0;
        public static final int light = 0x7f0801f9;
        /**
         * The ll entries run from 0x7f080200 to 0x7f08022f. llBottom (0x7f080204) and ll_bottom
         * (0x7f08021f) are distinct.
         */
        public static final int llAgreement = 0x7f080200;
        public static final int llAuthor = 0x7f080201;
        public static final int llAvatarContent = 0x7f080202;
        public static final int llBody = 0x7f080203;
        public static final int llBottom = 0x7f080204;
        public static final int llBtnAudio = 0x7f080205;
        public static final int llBtnCode = 0x7f080206;
        public static final int llBtnCodeCopy = 0x7f080207;
        public static final int llBtnCreate = 0x7f080208;
        public static final int llBtnEdit = 0x7f080209;
        public static final int llBtnFail = 0x7f08020a;
        public static final int llBtnFollow = 0x7f08020b;
        public static final int llBtnGenerate = 0x7f08020c;
        public static final int llBtnInviteTotal = 0x7f08020d;
        public static final int llBtnShowPop = 0x7f08020e;
        public static final int llBtnTalked = 0x7f08020f;
        public static final int llBtnTempCredit2 = 0x7f080210;
        public static final int llEmail = 0x7f080211;
        public static final int llEmpty = 0x7f080212;
        public static final int llFailReason = 0x7f080213;
        public static final int llImageDescription = 0x7f080214;
        public static final int llInput = 0x7f080215;
        public static final int llLayoutEnd = 0x7f080216;
        public static final int llLayoutInput = 0x7f080217;
        public static final int llLoading = 0x7f080218;
        public static final int llMore = 0x7f080219;
        public static final int llName = 0x7f08021a;
        public static final int llNum = 0x7f08021b;
        public static final int llParent = 0x7f08021c;
        public static final int llPhone = 0x7f08021d;
        public static final int llTips = 0x7f08021e;
        public static final int ll_bottom = 0x7f08021f;
        public static final int ll_btn_empty = 0x7f080220;
        public static final int ll_btn_expand = 0x7f080221;
        public static final int ll_btn_expandable = 0x7f080222;
        public static final int ll_btn_fold = 0x7f080223;
        public static final int ll_btn_info = 0x7f080224;
        public static final int ll_btn_liked = 0x7f080225;
        public static final int ll_crash_bar = 0x7f080226;
        public static final int ll_crash_info = 0x7f080227;
        public static final int ll_expand = 0x7f080228;
        public static final int ll_name = 0x7f080229;
        public static final int ll_notification = 0x7f08022a;
        public static final int ll_player_view_bottom = 0x7f08022b;
        public static final int ll_player_view_top = 0x7f08022c;
        public static final int ll_send_parent = 0x7f08022d;
        public static final int ll_tag = 0x7f08022e;
        public static final int ll_ui_container = 0x7f08022f;
        public static final int medium = 0x7f08024a;
        public static final int monthYearText = 0x7f080251;
        public static final int normal = 0x7f080282;
        public static final int nsv_body = 0x7f080288;
        /**
         * passLayout (0x7f08029a) and codeLayout (0x7f0800b8) are unrelated view identifiers. No
         * AttrRes or StyleableRes entry refers to either.
         */
        public static final int passLayout = 0x7f08029a;
        public static final int pb_browser_progress = 0x7f08029e;
        public static final int pb_update_progress = 0x7f08029f;
        public static final int pmvInputImageProgressMask = 0x7f0802a3;
        public static final int pv_video_play_view = 0x7f0802b2;
        /**
         * rbCheck/rb_check, rbSexMan/rb_sex_man, rbSexOther/rb_sex_other and
         * rbSexWoman/rb_sex_woman are four pairs, each member with its own value. rgSex and rg_sex
         * below form a fifth pair.
         */
        public static final int rbCheck = 0x7f0802b6;
        public static final int rbSexMan = 0x7f0802b7;
        public static final int rbSexOther = 0x7f0802b8;
        public static final int rbSexWoman = 0x7f0802b9;
        public static final int rb_album_check = 0x7f0802ba;
        public static final int rb_check = 0x7f0802bb;
        public static final int rb_sex_man = 0x7f0802bc;
        public static final int rb_sex_other = 0x7f0802bd;
        public static final int rb_sex_woman = 0x7f0802be;
        public static final int rflContainer = 0x7f0802c6;
        public static final int rgSex = 0x7f0802c7;
        public static final int rg_sex = 0x7f0802c8;
        /**
         * rlParent (0x7f0802d2) and rl_parent (0x7f0802d8), and rlRefresh (0x7f0802d3) and
         * rl_refresh (0x7f0802d9), are separate identifiers. Where a layout uses one form, code
         * must use the same form.
         */
        public static final int rlBody = 0x7f0802d0;
        public static final int rlMessageContentLayout = 0x7f0802d1;
        public static final int rlParent = 0x7f0802d2;
        public static final int rlRefresh = 0x7f0802d3;
        public static final int rlTitle = 0x7f0802d5;
        public static final int rlTitleShare = 0x7f0802d6;
        public static final int rl_data = 0x7f0802d7;
        public static final int rl_parent = 0x7f0802d8;
        public static final int rl_refresh = 0x7f0802d9;
        public static final int rl_top = 0x7f0802da;
        /**
         * The rv entries include the pairs rvGridView/rv_grid_view, rvList/rv_list and
         * rvTab/rv_tab. The camelCase run ends at rvTags (0x7f0802ed) and the underscore run
         * starts at rv_album_list (0x7f0802ee).
         */
        public static final int rvCategoryList = 0x7f0802e1;
        public static final int rvChatMessages = 0x7f0802e2;
        public static final int rvComments = 0x7f0802e3;
        public static final int rvGridView = 0x7f0802e4;
        public static final int rvInspirationList = 0x7f0802e5;
        public static final int rvList = 0x7f0802e6;
        public static final int rvMemberList = 0x7f0802e7;
        public static final int rvNavigation = 0x7f0802e8;
        public static final int rvRechargeList = 0x7f0802e9;
        public static final int rvStyleList = 0x7f0802ea;
        public static final int rvTab = 0x7f0802eb;
        public static final int rvTagList = 0x7f0802ec;
        public static final int rvTags = 0x7f0802ed;
        public static final int rv_album_list = 0x7f0802ee;
        public static final int rv_grid_view = 0x7f0802ef;
        public static final int rv_image_select_list = 0x7f0802f0;
        public static final int rv_list = 0x7f0802f1;
        public static final int rv_questions_list = 0x7f0802f2;
        public static final int rv_reason_list = 0x7f0802f3;
        public static final int rv_tab = 0x7f0802f4;
        public static final int rv_video_select_list = 0x7f0802f5;
        /**
         * The sb entries run from 0x7f0802f9 to 0x7f08030f, camelCase first and then the
         * underscore names. The sb_setting_ group is contiguous from 0x7f080305 to 0x7f08030d.
         */
        public static final int sbChatBgSetting = 0x7f0802f9;
        public static final int sbChatModelSel = 0x7f0802fa;
        public static final int sbIdentitySettingsContent = 0x7f0802fb;
        public static final int sbIdentitySettingsName = 0x7f0802fc;
        public static final int sbIdentitySettingsSex = 0x7f0802fd;
        public static final int sbMemoryBook = 0x7f0802fe;
        public static final int sb_account_cancellation = 0x7f0802ff;
        public static final int sb_check_update = 0x7f080300;
        public static final int sb_man_switch = 0x7f080301;
        public static final int sb_other_switch = 0x7f080302;
        public static final int sb_phone = 0x7f080303;
        public static final int sb_player_view_progress = 0x7f080304;
        public static final int sb_setting_about = 0x7f080305;
        public static final int sb_setting_account_management = 0x7f080306;
        public static final int sb_setting_agreement = 0x7f080307;
        public static final int sb_setting_authentication = 0x7f080308;
        public static final int sb_setting_feedback = 0x7f080309;
        public static final int sb_setting_invitation_code = 0x7f08030a;
        public static final int sb_setting_privacy_agreement = 0x7f08030b;
        public static final int sb_setting_setting_exit = 0x7f08030c;
        public static final int sb_setting_teen_mode = 0x7f08030d;
        public static final int sb_version_number = 0x7f08030e;
        public static final int sb_woman_switch = 0x7f08030f;
        public static final int semiBold = 0x7f080325;
        /**
         * The sfl entries (0x7f080326 to 0x7f08032d) are separate from the sll (0x7f08033e to
         * 0x7f080342) and srl (0x7f08035a to 0x7f08035f) entries. Similar prefixes do not share
         * values.
         */
        public static final int sflBtnBuy = 0x7f080326;
        public static final int sflBtnFollow = 0x7f080327;
        public static final int sflBtnSearch = 0x7f080328;
        public static final int sflLayoutInput = 0x7f080329;
        public static final int sflLayoutInputBottom = 0x7f08032a;
        public static final int sflParent = 0x7f08032b;
        public static final int sflTags = 0x7f08032c;
        public static final int sfl_btn_add = 0x7f08032d;
        public static final int shrink = 0x7f080334;
        public static final int siv_btn_del = 0x7f080336;
        public static final int siv_btn_image = 0x7f080337;
        public static final int slRefresh = 0x7f08033b;
        public static final int sl_browser_refresh = 0x7f08033c;
        public static final int sllBody = 0x7f08033e;
        public static final int sllBtnIdentitySettings = 0x7f08033f;
        public static final int sllBtnToChat = 0x7f080340;
        public static final int sllCancel = 0x7f080341;
        public static final int sllParent = 0x7f080342;
        public static final int srlBody = 0x7f08035a;
        public static final int srlBottom = 0x7f08035b;
        public static final int srlMsgContentBgLayout = 0x7f08035c;
        public static final int srlParent = 0x7f08035d;
        public static final int srlTitle = 0x7f08035e;
        public static final int srl_content = 0x7f08035f;
        /**
         * stvBtnBuyTypeTab and stvBtnBuyTypeTab2 are two identifiers one apart. The suffix is part
         * of the name only.
         */
        public static final int stvBtnBuyTypeTab = 0x7f08036e;
        public static final int stvBtnBuyTypeTab2 = 0x7f08036f;
        public static final int stvBtnLike = 0x7f080370;
        public static final int stvBtnReplyComment = 0x7f080371;
        public static final int stvMaskView = 0x7f080372;
        public static final int stv_btn_save = 0x7f080373;
        public static final int stv_btn_update_close = 0x7f080374;
        public static final int stv_btn_update_now = 0x7f080375;
        public static final int stv_status = 0x7f080376;
        public static final int svTitleBg = 0x7f08037a;
        public static final int switchAutoPlayAudio = 0x7f08037c;
        public static final int switchPermanentMemory = 0x7f08037d;
        /**
         * tbTitle (0x7f08038c) and tb_title (0x7f08038d) form a pair. title (0x7f0803aa) is a
         * third, separate identifier.
         */
        public static final int tbTitle = 0x7f08038c;
        public static final int tb_title = 0x7f08038d;
        public static final int thin = 0x7f0803a8;
        public static final int title = 0x7f0803aa;
        /**
         * The tv entries form the largest run, from 0x7f0803c2 to 0x7f080448. tvCode/tv_code,
         * tvContent/tv_content, tvName/tv_name, tvTime/tv_time and tvTitle/tv_title are pairs with
         * separate values.
         */
        public static final int tvAddSound = 0x7f0803c2;
        public static final int tvAudioTime = 0x7f0803c3;
        public static final int tvAuthorName = 0x7f0803c4;
        public static final int tvBtnAdd = 0x7f0803c5;
        public static final int tvBtnCancel = 0x7f0803c6;
        public static final int tvBtnCandyDes = 0x7f0803c7;
        public static final int tvBtnChangeImage = 0x7f0803c8;
        public static final int tvBtnCheckbox = 0x7f0803c9;
        public static final int tvBtnConfirm = 0x7f0803ca;
        public static final int tvBtnDel = 0x7f0803cb;
        public static final int tvBtnEdit = 0x7f0803cc;
        public static final int tvBtnInvite = 0x7f0803cd;
        public static final int tvBtnPay = 0x7f0803ce;
        public static final int tvBtnRecharge = 0x7f0803cf;
        public static final int tvBtnSeeDes = 0x7f0803d0;
        public static final int tvBtnShare = 0x7f0803d1;
        public static final int tvBtnSubmit = 0x7f0803d2;
        public static final int tvBtnTabAll = 0x7f0803d3;
        public static final int tvBtnTabExpired = 0x7f0803d4;
        public static final int tvBtnTabIncome = 0x7f0803d5;
        public static final int tvBtnTabSpending = 0x7f0803d6;
        public static final int tvCategoryNum = 0x7f0803d7;
        public static final int tvCode = 0x7f0803d8;
        public static final int tvContent = 0x7f0803d9;
        public static final int tvContentBtn = 0x7f0803da;
        public static final int tvContentNum = 0x7f0803db;
        public static final int tvCreateNum = 0x7f0803dc;
        public static final int tvCredit2 = 0x7f0803dd;
        public static final int tvCurrentBg = 0x7f0803de;
        public static final int tvDefault = 0x7f0803df;
        public static final int tvEmptyTip = 0x7f0803e0;
        public static final int tvFailReason = 0x7f0803e1;
        public static final int tvFailTip = 0x7f0803e2;
        public static final int tvFailTipRebuild = 0x7f0803e3;
        public static final int tvFailTitle = 0x7f0803e4;
        public static final int tvFanNum = 0x7f0803e5;
        public static final int tvFollow = 0x7f0803e6;
        public static final int tvFollowNum = 0x7f0803e7;
        public static final int tvFreeNum = 0x7f0803e8;
        public static final int tvImageDescriptionNum = 0x7f0803e9;
        public static final int tvInputImageProgressMask = 0x7f0803ea;
        public static final int tvIntroduction = 0x7f0803eb;
        public static final int tvIntroductionNikeName = 0x7f0803ec;
        public static final int tvIntroductionNum = 0x7f0803ed;
        public static final int tvInviteTotal = 0x7f0803ee;
        public static final int tvLittle = 0x7f0803ef;
        public static final int tvLoadingProgress = 0x7f0803f0;
        public static final int tvMember = 0x7f0803f1;
        public static final int tvMemberCount = 0x7f0803f2;
        public static final int tvMessageNum = 0x7f0803f3;
        public static final int tvMoney = 0x7f0803f4;
        public static final int tvMsgNum = 0x7f0803f5;
        public static final int tvName = 0x7f0803f6;
        public static final int tvNameNum = 0x7f0803f7;
        public static final int tvNum = 0x7f0803f8;
        public static final int tvNumContent = 0x7f0803f9;
        public static final int tvNumMax = 0x7f0803fa;
        public static final int tvNumPerm = 0x7f0803fb;
        public static final int tvNumTemp = 0x7f0803fc;
        public static final int tvOpenRemark = 0x7f0803fd;
        public static final int tvOpenRemarkDuration = 0x7f0803fe;
        public static final int tvOpenRemarkNum = 0x7f0803ff;
        public static final int tvPersonalitySignature = 0x7f080400;
        public static final int tvPersonalitySignatureNum = 0x7f080401;
        public static final int tvPrice = 0x7f080402;
        public static final int tvPrivacyAgreement = 0x7f080403;
        public static final int tvRechargeAgreement = 0x7f080404;
        public static final int tvSettingAuthStatus = 0x7f080406;
        public static final int tvSettingsNum = 0x7f080407;
        public static final int tvShareRule = 0x7f080408;
        public static final int tvShowPrice = 0x7f080409;
        public static final int tvShowTitle = 0x7f08040a;
        public static final int tvStatus = 0x7f08040b;
        /**
         * tvTabSlidingTitle (0x7f08040c) and tv_tab_sliding_title (0x7f080436) are distinct.
         * Likewise vTabSlidingLine (0x7f080463) and v_tab_sliding_line (0x7f080468).
         */
        public static final int tvTabSlidingTitle = 0x7f08040c;
        public static final int tvTagNum = 0x7f08040d;
        public static final int tvTags = 0x7f08040e;
        public static final int tvTalkedNum = 0x7f08040f;
        public static final int tvTempCredit2 = 0x7f080410;
        public static final int tvTime = 0x7f080411;
        public static final int tvTips = 0x7f080412;
        public static final int tvTitle = 0x7f080413;
        public static final int tvUnread = 0x7f080414;
        public static final int tvUserAgreement = 0x7f080415;
        /**
         * The underscore tv_ names start at tv_about_content (0x7f080416), right after the last
         * camelCase tv name, tvUserAgreement (0x7f080415).
         */
        public static final int tv_about_content = 0x7f080416;
        public static final int tv_album_name = 0x7f080417;
        public static final int tv_album_remark = 0x7f080418;
        public static final int tv_btn_cancel_account = 0x7f080419;
        public static final int tv_btn_confirm = 0x7f08041a;
        public static final int tv_btn_steps_next = 0x7f08041b;
        public static final int tv_btn_submit = 0x7f08041c;
        public static final int tv_code = 0x7f08041d;
        public static final int tv_content = 0x7f08041e;
        public static final int tv_content_num = 0x7f08041f;
        public static final int tv_crash_info = 0x7f080420;
        public static final int tv_crash_message = 0x7f080421;
        public static final int tv_crash_title = 0x7f080422;
        public static final int tv_expandable = 0x7f080423;
        public static final int tv_image_preview_indicator = 0x7f080424;
        public static final int tv_input_message = 0x7f080425;
        public static final int tv_input_num = 0x7f080426;
        public static final int tv_like_num = 0x7f080427;
        public static final int tv_message_message = 0x7f080428;
        public static final int tv_name = 0x7f080429;
        public static final int tv_name_num = 0x7f08042a;
        public static final int tv_name_num_max = 0x7f08042b;
        public static final int tv_name_reply = 0x7f08042c;
        public static final int tv_new_version = 0x7f08042d;
        public static final int tv_personality_signature = 0x7f08042e;
        public static final int tv_player_view_message = 0x7f08042f;
        public static final int tv_player_view_play_time = 0x7f080430;
        public static final int tv_player_view_title = 0x7f080431;
        public static final int tv_player_view_total_time = 0x7f080432;
        public static final int tv_setting_num = 0x7f080433;
        public static final int tv_setting_num_max = 0x7f080434;
        public static final int tv_tab_design_title = 0x7f080435;
        public static final int tv_tab_sliding_title = 0x7f080436;
        public static final int tv_tag_author = 0x7f080437;
        public static final int tv_tag_author2 = 0x7f080438;
        public static final int tv_tag_own = 0x7f080439;
        public static final int tv_tag_own2 = 0x7f08043a;
        public static final int tv_tag_top = 0x7f08043b;
        public static final int tv_time = 0x7f08043c;
        public static final int tv_tips_message = 0x7f08043d;
        public static final int tv_title = 0x7f08043e;
        public static final int tv_title_name = 0x7f08043f;
        public static final int tv_ui_cancel = 0x7f080440;
        public static final int tv_ui_confirm = 0x7f080441;
        public static final int tv_ui_title = 0x7f080442;
        public static final int tv_update_details = 0x7f080443;
        public static final int tv_update_name = 0x7f080444;
        public static final int tv_update_progress = 0x7f080445;
        public static final int tv_video_select_duration = 0x7f080446;
        public static final int tv_video_select_size = 0x7f080447;
        public static final int tv_wait_message = 0x7f080448;
        /**
         * The v entries start after a gap, at 0x7f08045f. vLine (0x7f080461) and v_line
         * (0x7f080466) are separate.
         */
        public static final int vBodyBg = 0x7f08045f;
        public static final int vEmpty = 0x7f080460;
        public static final int vLine = 0x7f080461;
        public static final int vMaskView = 0x7f080462;
        public static final int vTabSlidingLine = 0x7f080463;
        public static final int vTopLine = 0x7f080464;
        public static final int v_btn_play = 0x7f080465;
        public static final int v_line = 0x7f080466;
        public static final int v_tab_design_line = 0x7f080467;
        public static final int v_tab_sliding_line = 0x7f080468;
        public static final int v_ui_line = 0x7f080469;
        /**
         * vpPager (0x7f080475) and vp_pager (0x7f080478) are another pair. vp_guide_pager and
         * vp_image_preview_pager sit between them.
         */
        public static final int vpPager = 0x7f080475;
        public static final int vp_guide_pager = 0x7f080476;
        public static final int vp_image_preview_pager = 0x7f080477;
        public static final int vp_pager = 0x7f080478;
        public static final int vv_player_view_video = 0x7f080479;
        /**
         * wv_browser_view (0x7f080488) is the last and highest view identifier.
         */
        public static final int wv_browser_view = 0x7f080488;
    }

    /**
     * Two identifiers from the 0x7f09 block. Like every constant here they are identifiers:
     * activity_anim_duration is 0x7f090002, not a duration. Code that needs the number it refers
     * to has to look it up, not use this value directly as milliseconds or a count.
     */
    public static final class IntegerRes {
        public static final int activity_anim_duration = 0x7f090002;
        /**
         * sms_code_length is 0x7f090036. Used directly as a length it would be a very large
         * number, so it must be resolved first.
         */
        public static final int sms_code_length = 0x7f090036;
    }

    /**
     * Layout identifiers, all starting with 0x7f0b and rising down the list. Activity, fragment,
     * dialog and item layouts are all mixed in one sequence, sorted by name. An item layout often
     * sits next to its parent, e.g. album_dialog 0x7f0b0028 and album_item 0x7f0b0029, but only
     * through name order.
     */
    public static final class LayoutRes {
        public static final int about_activity = 0x7f0b001c;
        public static final int account_cancel_activity = 0x7f0b001d;
        public static final int account_management_activity = 0x7f0b001e;
        public static final int add_sound_activity = 0x7f0b0020;
        public static final int add_sound_list_fragment = 0x7f0b0021;
        public static final int add_sound_list_item = 0x7f0b0022;
        public static final int agree_privacy_policy_dialog = 0x7f0b0023;
        public static final int agreement_layout = 0x7f0b0024;
        /**
         * ai_create_activity and ai_create_activity_body are two layouts one apart. The _body
         * suffix makes a separate identifier, as with mine_fragment_body and square_fragment_body.
         */
        public static final int ai_create_activity = 0x7f0b0025;
        public static final int ai_create_activity_body = 0x7f0b0026;
        public static final int ai_create_image_activity = 0x7f0b0027;
        public static final int album_dialog = 0x7f0b0028;
        public static final int album_item = 0x7f0b0029;
        public static final int authentication_activity = 0x7f0b002a;
        public static final int author_personal_data_activity = 0x7f0b002b;
        public static final int banner_info_activity = 0x7f0b002e;
        public static final int browser_activity = 0x7f0b002f;
        public static final int browser_fragment = 0x7f0b0030;
        public static final int candy_des_activity = 0x7f0b0031;
        public static final int candy_des_list_fragment = 0x7f0b0032;
        public static final int candy_des_list_item = 0x7f0b0033;
        /**
         * The chat_ layouts are contiguous from 0x7f0b0034 to 0x7f0b0049. chat_messages_*_item
         * entries are separate identifiers, so each message item layout needs its own constant.
         */
        public static final int chat_activity = 0x7f0b0034;
        public static final int chat_bg_setting_dialog = 0x7f0b0035;
        public static final int chat_bg_setting_dialog_item = 0x7f0b0036;
        public static final int chat_fragment = 0x7f0b0037;
        public static final int chat_input_more_menu_dialog = 0x7f0b0038;
        public static final int chat_input_more_menu_dialog_item = 0x7f0b0039;
        public static final int chat_inspiration_item = 0x7f0b003a;
        public static final int chat_messages_audio_and_text_item = 0x7f0b003b;
        public static final int chat_messages_image_and_text_item = 0x7f0b003c;
        public static final int chat_messages_image_item = 0x7f0b003d;
        public static final int chat_messages_introduction_item = 0x7f0b003e;
        public static final int chat_messages_menu_popup_item = 0x7f0b003f;
        public static final int chat_messages_notice_item = 0x7f0b0040;
        public static final int chat_messages_popup = 0x7f0b0041;
        public static final int chat_messages_text_item = 0x7f0b0042;
        public static final int chat_messages_tips_item = 0x7f0b0043;
        public static final int chat_model_sel_activity = 0x7f0b0044;
        public static final int chat_model_sel_item = 0x7f0b0045;
        public static final int chat_more_right_slide_dialog = 0x7f0b0046;
        public static final int chat_rebuild_dialog = 0x7f0b0047;
        public static final int chat_rebuild_item = 0x7f0b0048;
        public static final int chat_rewrite_dialog = 0x7f0b0049;
        /**
         * The comment_ layouts run from 0x7f0b004a to 0x7f0b004e, with common_details_dialog
         * following at 0x7f0b004f.
         */
        public static final int comment_folding_item = 0x7f0b004a;
        public static final int comment_fragment = 0x7f0b004b;
        public static final int comment_loading_item = 0x7f0b004c;
        public static final int comment_primary_item = 0x7f0b004d;
        public static final int comment_secondary_item = 0x7f0b004e;
        public static final int common_details_dialog = 0x7f0b004f;
        public static final int crash_activity = 0x7f0b0050;
        public static final int custom_one_key_login_view = 0x7f0b0052;
        public static final int daily_sign_activity = 0x7f0b0053;
        public static final int daily_sign_item = 0x7f0b0054;
        public static final int enter_invitation_code_activity = 0x7f0b0064;
        /**
         * faq_dialogfragment and faq_dialogfragment_item are used as they stand, as two
         * identifiers one apart.
         */
        public static final int faq_dialogfragment = 0x7f0b0065;
        public static final int faq_dialogfragment_item = 0x7f0b0066;
        public static final int feedback_activity = 0x7f0b0067;
        /**
         * full_image_dialog, full_image_dialog_item and full_image_dialog_new are three
         * identifiers, 0x7f0b0068 to 0x7f0b006a. The _new form is a separate layout, not a
         * substitute.
         */
        public static final int full_image_dialog = 0x7f0b0068;
        public static final int full_image_dialog_item = 0x7f0b0069;
        public static final int full_image_dialog_new = 0x7f0b006a;
        public static final int guide_activity = 0x7f0b006c;
        public static final int guide_item = 0x7f0b006d;
        public static final int home_activity = 0x7f0b006e;
        public static final int home_fragment = 0x7f0b006f;
        public static final int home_navigation_item = 0x7f0b0070;
        public static final int image_crop_activity = 0x7f0b0071;
        public static final int image_preview_activity = 0x7f0b0072;
        public static final int image_preview_item = 0x7f0b0073;
        public static final int image_select_activity = 0x7f0b0074;
        public static final int image_select_item = 0x7f0b0075;
        public static final int input_comment_dialog = 0x7f0b0076;
        public static final int input_dialog = 0x7f0b0077;
        public static final int input_memory_book_dialog = 0x7f0b0078;
        public static final int input_memory_book_dialog_item = 0x7f0b0079;
        public static final int invite_activity = 0x7f0b007a;
        public static final int invite_dialog = 0x7f0b007b;
        public static final int invite_dialog_item = 0x7f0b007c;
        public static final int invite_list_activity = 0x7f0b007d;
        public static final int invite_list_item = 0x7f0b007e;
        public static final int layout_default_item_skeleton = 0x7f0b0084;
        public static final int layout_shimmer = 0x7f0b0085;
        /**
         * The login_ layouts (code, email, one_key, phone) are consecutive, 0x7f0b0086 to
         * 0x7f0b0089. After them the numbering jumps to member_activity at 0x7f0b009c.
         */
        public static final int login_code_activity = 0x7f0b0086;
        public static final int login_email_activity = 0x7f0b0087;
        public static final int login_one_key_activity = 0x7f0b0088;
        public static final int login_phone_activity = 0x7f0b0089;
        public static final int member_activity = 0x7f0b009c;
        public static final int member_list_item = 0x7f0b009d;
        public static final int member_order_activity = 0x7f0b009e;
        public static final int member_recharge_list_item = 0x7f0b009f;
        public static final int memory_book_activity = 0x7f0b00a0;
        public static final int memory_book_item = 0x7f0b00a1;
        public static final int menu_dialog = 0x7f0b00a2;
        public static final int message_common_dialog = 0x7f0b00a3;
        public static final int message_dialog = 0x7f0b00a4;
        public static final int message_fragment = 0x7f0b00a5;
        public static final int message_list_fragment = 0x7f0b00a6;
        public static final int message_list_item = 0x7f0b00a7;
        public static final int message_list_popup = 0x7f0b00a8;
        public static final int message_list_popup_item = 0x7f0b00a9;
        public static final int message_system_activity = 0x7f0b00aa;
        public static final int message_system_item = 0x7f0b00ab;
        /**
         * messages_interactive_activity and messages_interactive_item are separate from the
         * message_ layouts above them. The extra s in the name gives a different identifier.
         */
        public static final int messages_interactive_activity = 0x7f0b00ac;
        public static final int messages_interactive_item = 0x7f0b00ad;
        public static final int messages_system_des_activity = 0x7f0b00ae;
        public static final int mine_fragment = 0x7f0b00af;
        public static final int mine_fragment_body = 0x7f0b00b0;
        public static final int mine_list_fragment = 0x7f0b00b1;
        public static final int mine_list_fragment_item = 0x7f0b00b2;
        /**
         * mine_talke_and_follow_list_fragment and mine_talked_and_follow_activity are used as they
         * stand. Each is its own identifier, 0x7f0b00b3 and 0x7f0b00b4.
         */
        public static final int mine_talke_and_follow_list_fragment = 0x7f0b00b3;
        public static final int mine_talked_and_follow_activity = 0x7f0b00b4;
        public static final int mine_talked_and_follow_list_fragment_item = 0x7f0b00b5;
        public static final int nine_grid_item = 0x7f0b00d4;
        public static final int notification_permissions_dialog = 0x7f0b00d7;
        public static final int password_teen_mode_activity = 0x7f0b00dc;
        public static final int pay_dialog = 0x7f0b00dd;
        public static final int pay_dialog_item = 0x7f0b00de;
        public static final int pay_succeed_dialog = 0x7f0b00df;
        public static final int personal_data_activity = 0x7f0b00e0;
        public static final int recharge_agreement_layout = 0x7f0b00e1;
        public static final int report_activity = 0x7f0b00e2;
        public static final int role_details_activity = 0x7f0b00e3;
        public static final int role_details_fragment = 0x7f0b00e4;
        public static final int role_tag_item = 0x7f0b00e5;
        /**
         * The role_tags_dialog layouts run from 0x7f0b00e6 to 0x7f0b00ea. The header and header
         * item entries are separate from the category and tag item ones.
         */
        public static final int role_tags_dialog = 0x7f0b00e6;
        public static final int role_tags_dialog_category_item = 0x7f0b00e7;
        public static final int role_tags_dialog_header_tag = 0x7f0b00e8;
        public static final int role_tags_dialog_header_tag_item = 0x7f0b00e9;
        public static final int role_tags_dialog_tag_item = 0x7f0b00ea;
        public static final int search_activity = 0x7f0b00eb;
        public static final int sel_questions_item = 0x7f0b00ec;
        public static final int sel_reason_item = 0x7f0b00ed;
        public static final int sel_role_category_item = 0x7f0b00ee;
        public static final int sel_style_item = 0x7f0b00ef;
        public static final int setting_activity = 0x7f0b00f3;
        public static final int setting_auth_status_dialog = 0x7f0b00f4;
        public static final int setting_auth_status_item = 0x7f0b00f5;
        public static final int share_ai_activity = 0x7f0b00f6;
        public static final int share_forward_activity = 0x7f0b00f7;
        public static final int share_invite_activity = 0x7f0b00f8;
        public static final int splash_activity = 0x7f0b00fa;
        public static final int square_fragment = 0x7f0b00fc;
        public static final int square_fragment_body = 0x7f0b00fd;
        public static final int square_list_fragment = 0x7f0b00fe;
        public static final int square_list_fragment_item = 0x7f0b00ff;
        /**
         * The tab_item_ layouts (design, design_custom, design_custom_square, sliding,
         * sliding_custom) are five identifiers, 0x7f0b0101 to 0x7f0b0105.
         */
        public static final int tab_item_design = 0x7f0b0101;
        public static final int tab_item_design_custom = 0x7f0b0102;
        public static final int tab_item_design_custom_square = 0x7f0b0103;
        public static final int tab_item_sliding = 0x7f0b0104;
        public static final int tab_item_sliding_custom = 0x7f0b0105;
        public static final int tag_add_sound_item = 0x7f0b0106;
        public static final int tag_item = 0x7f0b0107;
        public static final int tag_role_details_item = 0x7f0b0108;
        public static final int teen_mode_activity = 0x7f0b0109;
        public static final int teen_mode_dialog = 0x7f0b010a;
        public static final int teen_mode_item = 0x7f0b010b;
        /**
         * tips_dialog, toast_success and toast_wait are consecutive, after a gap from
         * teen_mode_item at 0x7f0b010b.
         */
        public static final int tips_dialog = 0x7f0b011c;
        public static final int toast_success = 0x7f0b011d;
        public static final int toast_wait = 0x7f0b011e;
        public static final int ui_common_dialog = 0x7f0b0126;
        public static final int ui_dialog = 0x7f0b0127;
        public static final int update_dialog = 0x7f0b012a;
        public static final int user_identity_settings_activity = 0x7f0b012b;
        public static final int video_play_activity = 0x7f0b012c;
        public static final int video_select_activity = 0x7f0b012d;
        public static final int video_select_item = 0x7f0b012e;
        public static final int wait_dialog = 0x7f0b012f;
        public static final int widget_player_view = 0x7f0b0130;
        /**
         * widget_status_layout (0x7f0b0134) is the last and highest layout identifier. It is four
         * above widget_player_view because of gaps, not because of anything between them here.
         */
        public static final int widget_status_layout = 0x7f0b0134;
    }

    /**
     * Mipmap identifiers, contiguous from 0x7f0d0000 to 0x7f0d0016, then a gap before
     * sign_up_success_img at 0x7f0d0019.
     */
    public static final class MipmapRes {
        public static final int avatar_message_ic = 0x7f0d0000;
        public static final int chat_bg_frame_img = 0x7f0d0001;
        /**
         * guide_page_img_1 to guide_page_img_3 are consecutive (0x7f0d0002 to 0x7f0d0004).
         * Indexing them by base plus page number works only while no name sorts in between them.
         */
        public static final int guide_page_img_1 = 0x7f0d0002;
        public static final int guide_page_img_2 = 0x7f0d0003;
        public static final int guide_page_img_3 = 0x7f0d0004;
        public static final int home_mode_candy_icon = 0x7f0d0005;
        public static final int home_mode_limited_icon = 0x7f0d0006;
        public static final int home_mode_vip_exclusive_icon = 0x7f0d0007;
        public static final int home_mode_vip_freechat_icon = 0x7f0d0008;
        /**
         * launcher_ic and launcher_overseas_ic are separate identifiers. Picking one is the
         * caller's choice; nothing here picks between them.
         */
        public static final int launcher_ic = 0x7f0d0009;
        public static final int launcher_overseas_ic = 0x7f0d000a;
        public static final int member_bg_ic = 0x7f0d000b;
        public static final int my_invite_img = 0x7f0d000c;
        /**
         * my_invite_page_bg_1/_2 and my_invite_page_title_bg_1/_2 are four separate identifiers.
         * The star_left and star_right icons fall between them in name order.
         */
        public static final int my_invite_page_bg_1 = 0x7f0d000d;
        public static final int my_invite_page_bg_2 = 0x7f0d000e;
        public static final int my_invite_page_star_left_icon = 0x7f0d000f;
        public static final int my_invite_page_star_right_icon = 0x7f0d0010;
        public static final int my_invite_page_title_bg_1 = 0x7f0d0011;
        public static final int my_invite_page_title_bg_2 = 0x7f0d0012;
        public static final int my_sign_in_bg = 0x7f0d0013;
        public static final int my_vip_open_icon = 0x7f0d0014;
        public static final int my_vip_unopen_icon = 0x7f0d0015;
        public static final int overall_situation_bg = 0x7f0d0016;
        public static final int sign_up_success_img = 0x7f0d0019;
        public static final int upgrade_img = 0x7f0d001a;
        public static final int vip_candy_icon = 0x7f0d001b;
        public static final int vip_page_vip_expire_img = 0x7f0d001c;
        public static final int vip_page_vip_img = 0x7f0d001d;
    }

    /**
     * Raw-file identifiers, contiguous from 0x7f0f0000 to 0x7f0f0007. loading (0x7f0f0003) and
     * loading3 (0x7f0f0004) are separate entries, and chat_loading and home_voice_loading are
     * further separate ones.
     */
    public static final class RawRes {
        public static final int chat_loading = 0x7f0f0000;
        public static final int home_voice_loading = 0x7f0f0001;
        public static final int home_voice_play = 0x7f0f0002;
        public static final int loading = 0x7f0f0003;
        public static final int loading3 = 0x7f0f0004;
        public static final int progress = 0x7f0f0005;
        /**
         * sound_wave and welcome are the last two raw identifiers, 0x7f0f0006 and 0x7f0f0007.
         */
        public static final int sound_wave = 0x7f0f0006;
        public static final int welcome = 0x7f0f0007;
    }

    /**
     * String identifiers, all starting with 0x7f10 and rising down the list. Each value identifies
     * a string and is not the text, so it cannot be shown or compared as text without a lookup.
     */
    public static final class StringRes {
        public static final int about_copyright = 0x7f10001b;
        public static final int about_love_ai = 0x7f10001c;
        public static final int account_cancellation = 0x7f10001d;
        public static final int account_management = 0x7f10001e;
        /**
         * app_name (0x7f100020) and app_welcome (0x7f100021) are adjacent only by name order.
         */
        public static final int app_name = 0x7f100020;
        public static final int app_welcome = 0x7f100021;
        /**
         * authentication_off and authentication_on are two identifiers, 0x7f100023 and 0x7f100024.
         * Toggling means choosing one of two named constants, not adding or removing one.
         */
        public static final int authentication_off = 0x7f100023;
        public static final int authentication_on = 0x7f100024;
        public static final int camera_image_error = 0x7f10002a;
        public static final int camera_launch_fail = 0x7f10002b;
        public static final int cancel_your_account = 0x7f10002c;
        public static final int cancellation_risk_warning = 0x7f10002d;
        public static final int chat_time_today = 0x7f100031;
        public static final int check_update = 0x7f100032;
        /**
         * The common_ strings run without a gap from 0x7f100037 to 0x7f100074. common_cancel and
         * common_confirm are 0x7f100037 and 0x7f10003c.
         */
        public static final int common_cancel = 0x7f100037;
        public static final int common_code_error_hint = 0x7f100038;
        public static final int common_code_input_hint = 0x7f100039;
        public static final int common_code_send = 0x7f10003a;
        public static final int common_code_send_hint = 0x7f10003b;
        public static final int common_confirm = 0x7f10003c;
        public static final int common_crash_hint = 0x7f10003d;
        public static final int common_day = 0x7f10003e;
        public static final int common_email_input_hint = 0x7f10003f;
        public static final int common_enter_email_code_hint = 0x7f100040;
        public static final int common_enter_the_graphical_verification_code = 0x7f100041;
        public static final int common_hour = 0x7f100042;
        public static final int common_image_captcha_input_error = 0x7f100043;
        public static final int common_image_code_error_hint = 0x7f100044;
        public static final int common_loading = 0x7f100045;
        public static final int common_minute = 0x7f100046;
        public static final int common_month = 0x7f100047;
        public static final int common_network_error = 0x7f100048;
        public static final int common_network_hint = 0x7f100049;
        public static final int common_no_more_data = 0x7f10004a;
        public static final int common_permission_activity_recognition = 0x7f10004b;
        public static final int common_permission_alert = 0x7f10004c;
        public static final int common_permission_calendar = 0x7f10004d;
        public static final int common_permission_call_log = 0x7f10004e;
        public static final int common_permission_camera = 0x7f10004f;
        public static final int common_permission_contacts = 0x7f100050;
        /**
         * common_permission_fail_1 to common_permission_fail_4 are four consecutive identifiers
         * (0x7f100051 to 0x7f100054). The numeric suffix is only part of the name.
         */
        public static final int common_permission_fail_1 = 0x7f100051;
        public static final int common_permission_fail_2 = 0x7f100052;
        public static final int common_permission_fail_3 = 0x7f100053;
        public static final int common_permission_fail_4 = 0x7f100054;
        public static final int common_permission_goto = 0x7f100055;
        public static final int common_permission_install = 0x7f100056;
        public static final int common_permission_location = 0x7f100057;
        /**
         * common_permission_location and common_permission_location_background are two identifiers
         * one apart. The longer name is a separate string.
         */
        public static final int common_permission_location_background = 0x7f100058;
        public static final int common_permission_microphone = 0x7f100059;
        public static final int common_permission_notification = 0x7f10005a;
        public static final int common_permission_phone = 0x7f10005b;
        public static final int common_permission_sensors = 0x7f10005c;
        public static final int common_permission_setting = 0x7f10005d;
        public static final int common_permission_sms = 0x7f10005e;
        public static final int common_permission_storage = 0x7f10005f;
        public static final int common_permission_window = 0x7f100060;
        public static final int common_phone_input_error = 0x7f100061;
        public static final int common_phone_input_hint = 0x7f100062;
        public static final int common_second = 0x7f100063;
        public static final int common_step_commit = 0x7f100064;
        public static final int common_step_complete = 0x7f100065;
        public static final int common_step_next = 0x7f100066;
        public static final int common_unknown_error = 0x7f100067;
        public static final int common_video_error_not_support = 0x7f100068;
        public static final int common_video_error_supplement = 0x7f100069;
        public static final int common_video_error_unknown = 0x7f10006a;
        public static final int common_web_call_phone_allow = 0x7f10006b;
        public static final int common_web_call_phone_reject = 0x7f10006c;
        public static final int common_web_call_phone_title = 0x7f10006d;
        public static final int common_web_location_permission_allow = 0x7f10006e;
        public static final int common_web_location_permission_reject = 0x7f10006f;
        public static final int common_web_location_permission_title = 0x7f100070;
        /**
         * The common_web_ strings come in three triples (call_phone, location_permission,
         * ssl_error), each ordered allow, reject, title by name.
         */
        public static final int common_web_ssl_error_allow = 0x7f100071;
        public static final int common_web_ssl_error_reject = 0x7f100072;
        public static final int common_web_ssl_error_title = 0x7f100073;
        public static final int common_year = 0x7f100074;
        /**
         * The date_*_short strings (day, hour, minute, month, second, year) are 0x7f100075 to
         * 0x7f10007a, followed by date_yesterday. Their order is alphabetical, not by unit size.
         */
        public static final int date_day_short = 0x7f100075;
        public static final int date_hour_short = 0x7f100076;
        public static final int date_minute_short = 0x7f100077;
        public static final int date_month_short = 0x7f100078;
        public static final int date_second_short = 0x7f100079;
        public static final int date_year_short = 0x7f10007a;
        public static final int date_yesterday = 0x7f10007b;
        public static final int empty_follow_tips = 0x7f10007f;
        public static final int empty_message_tips = 0x7f100080;
        public static final int empty_message_tips_2 = 0x7f100081;
        public static final int feedback = 0x7f100086;
        public static final int home_exit_hint = 0x7f100088;
        /**
         * The http_ strings run from 0x7f100089 to 0x7f100093. Each error case has its own
         * identifier, and none is a fallback for another.
         */
        public static final int http_data_explain_error = 0x7f100089;
        public static final int http_loading = 0x7f10008a;
        public static final int http_network_error = 0x7f10008b;
        public static final int http_request_cancel = 0x7f10008c;
        public static final int http_response_error = 0x7f10008d;
        public static final int http_response_md5_error = 0x7f10008e;
        public static final int http_response_null_body = 0x7f10008f;
        public static final int http_server_error = 0x7f100090;
        public static final int http_server_out_time = 0x7f100091;
        public static final int http_token_error = 0x7f100092;
        public static final int http_unknown_error = 0x7f100093;
        /**
         * The image_ strings start with image_crop_error_not_support (0x7f100095) and continue
         * with the image_select_ group up to 0x7f10009a. The video_select_ strings later mirror
         * that group.
         */
        public static final int image_crop_error_not_support = 0x7f100095;
        public static final int image_select_all = 0x7f100096;
        public static final int image_select_error = 0x7f100097;
        public static final int image_select_max_hint = 0x7f100098;
        public static final int image_select_title = 0x7f100099;
        public static final int image_select_total = 0x7f10009a;
        public static final int login_privacy_policy = 0x7f1000a7;
        public static final int login_user_agreement = 0x7f1000a8;
        public static final int new_version = 0x7f1000f1;
        public static final int privacy_policy = 0x7f1000fa;
        public static final int real_name_authentication = 0x7f1000fd;
        public static final int registration_agreement = 0x7f1000fe;
        /**
         * select_max_hint and select_min_hint are separate from image_select_max_hint and
         * video_select_max_hint, each with its own value.
         */
        public static final int select_max_hint = 0x7f100100;
        public static final int select_min_hint = 0x7f100101;
        public static final int setting_exit = 0x7f100103;
        /**
         * The status_layout_ strings (error_network, error_request, no_data, retry) are
         * consecutive, 0x7f100107 to 0x7f10010a.
         */
        public static final int status_layout_error_network = 0x7f100107;
        public static final int status_layout_error_request = 0x7f100108;
        public static final int status_layout_no_data = 0x7f100109;
        public static final int status_layout_retry = 0x7f10010a;
        public static final int teen_mode = 0x7f10010d;
        public static final int update_content = 0x7f10011d;
        public static final int update_no = 0x7f10011e;
        public static final int update_no_update = 0x7f10011f;
        /**
         * update_notification_channel_id and update_notification_channel_name are string
         * identifiers (0x7f100120, 0x7f100121). The int itself is not a channel id; the string it
         * refers to has to be looked up first.
         */
        public static final int update_notification_channel_id = 0x7f100120;
        public static final int update_notification_channel_name = 0x7f100121;
        public static final int update_now = 0x7f100122;
        public static final int update_permission_hint = 0x7f100123;
        /**
         * The update_status_ strings (failed, running, start, successful) sort alphabetically,
         * 0x7f100124 to 0x7f100127, not in the order a process would pass through them.
         */
        public static final int update_status_failed = 0x7f100124;
        public static final int update_status_running = 0x7f100125;
        public static final int update_status_start = 0x7f100126;
        public static final int update_status_successful = 0x7f100127;
        public static final int update_title = 0x7f100128;
        public static final int update_yes = 0x7f100129;
        public static final int version_number = 0x7f10012a;
        /**
         * The video_select_ strings repeat the image_select_ set (all, error, max_hint, title,
         * total) at 0x7f10012b to 0x7f10012f.
         */
        public static final int video_select_all = 0x7f10012b;
        public static final int video_select_error = 0x7f10012c;
        public static final int video_select_max_hint = 0x7f10012d;
        public static final int video_select_title = 0x7f10012e;
        public static final int video_select_total = 0x7f10012f;
        /**
         * web_title (0x7f100130) is the last and highest string identifier.
         */
        public static final int web_title = 0x7f100130;
    }

    /**
     * Style identifiers, all starting with 0x7f11 and rising down the list, with large gaps.
     * AppTheme is 0x7f110008, ButtonStyle jumps to 0x7f110118 and VerticalLineStyle ends at
     * 0x7f1103b0. Names are ordered by character code, so digits sort before uppercase letters.
     */
    public static final class StyleRes {
        public static final int AppTheme = 0x7f110008;
        public static final int ButtonStyle = 0x7f110118;
        /**
         * CommonButtonStyle and its Light, R14 and R24 forms are four identifiers, 0x7f11011c to
         * 0x7f11011f. Each suffix gives a separate style.
         */
        public static final int CommonButtonStyle = 0x7f11011c;
        public static final int CommonButtonStyleLight = 0x7f11011d;
        public static final int CommonButtonStyleR14 = 0x7f11011e;
        public static final int CommonButtonStyleR24 = 0x7f11011f;
        public static final int CommonCancelButtonStyle = 0x7f110120;
        public static final int CommonEditTextStyle = 0x7f110121;
        public static final int CommonSettingEditTextStyle = 0x7f110122;
        public static final int CommonStrokeButtonStyle = 0x7f110123;
        public static final int CountdownViewStyle = 0x7f110124;
        /**
         * EditTextRoundedStyle and EditTextRoundedStylePTB10 are two identifiers one apart.
         * EditTextStyle is a third one.
         */
        public static final int EditTextRoundedStyle = 0x7f110126;
        public static final int EditTextRoundedStylePTB10 = 0x7f110127;
        public static final int EditTextStyle = 0x7f110128;
        public static final int FullScreenTheme = 0x7f11012c;
        public static final int HorizontalLineStyle = 0x7f11012d;
        public static final int PlotSettingChapterButtonStyle = 0x7f110153;
        public static final int RectButtonStyle = 0x7f110154;
        public static final int ShapeEditTextRounded2Style = 0x7f11019b;
        public static final int ShapeEditTextRoundedStyle = 0x7f11019c;
        public static final int ShapeTextViewBtnSolidSelectedColor = 0x7f11019e;
        /**
         * The ShapeViewBg entries run from 0x7f11019f to 0x7f1101b7. A name with
         * BtnSolidSelectedColor or BtnStrokeSelectedColor appended is its own style, e.g.
         * ShapeViewBgCr2a2b2eR12 is 0x7f11019f and ShapeViewBgCr2a2b2eR12BtnSolidSelectedColor is
         * 0x7f1101a0.
         */
        public static final int ShapeViewBgCr2a2b2eR12 = 0x7f11019f;
        public static final int ShapeViewBgCr2a2b2eR12BtnSolidSelectedColor = 0x7f1101a0;
        public static final int ShapeViewBgCr2a2b2eR16 = 0x7f1101a1;
        public static final int ShapeViewBgCr2a2b2eR16BtnSolidSelectedColor = 0x7f1101a2;
        public static final int ShapeViewBgCr2a2b2eR8 = 0x7f1101a3;
        public static final int ShapeViewBgCr374151R12 = 0x7f1101a4;
        public static final int ShapeViewBgCr393a3eR16 = 0x7f1101a5;
        public static final int ShapeViewBgCr393a3eR24 = 0x7f1101a6;
        public static final int ShapeViewBgCr414347R10 = 0x7f1101a7;
        public static final int ShapeViewBgCr414347R12 = 0x7f1101a8;
        public static final int ShapeViewBgCra05cffR14 = 0x7f1101a9;
        public static final int ShapeViewBgCra05cffR14BtnSolidSelectedColor = 0x7f1101aa;
        public static final int ShapeViewBgCra05cffR24 = 0x7f1101ab;
        public static final int ShapeViewBgCra05cffR24BtnSolidSelectedColor = 0x7f1101ac;
        public static final int ShapeViewBgCra05cffR6 = 0x7f1101ad;
        public static final int ShapeViewBgCra05cffR6BtnSolidSelectedColor = 0x7f1101ae;
        /**
         * ShapeViewBgCra05cffR6BtnSolidSelectedColorLight (0x7f1101af) is separate from the same
         * name without Light (0x7f1101ae).
         */
        public static final int ShapeViewBgCra05cffR6BtnSolidSelectedColorLight = 0x7f1101af;
        public static final int ShapeViewBgCrf3f4f6R8 = 0x7f1101b0;
        public static final int ShapeViewBgCrf93551R24 = 0x7f1101b1;
        public static final int ShapeViewBgCrf93551R24BtnSolidSelectedColor = 0x7f1101b2;
        public static final int ShapeViewBgCrf93551R24BtnStrokeSelectedColor = 0x7f1101b3;
        public static final int ShapeViewBgStrokeCrf93551R24 = 0x7f1101b4;
        public static final int ShapeViewBgWhite20R24 = 0x7f1101b5;
        public static final int ShapeViewBgWhite20R24BtnSolidSelectedColor = 0x7f1101b6;
        public static final int ShapeViewBgWhiteR12 = 0x7f1101b7;
        public static final int SolidColorTransparentSelector = 0x7f1101b9;
        public static final int SplashTheme = 0x7f1101ba;
        /**
         * The Text styles show the character ordering. TextCr111827 is 0x7f11023e, TextCr11182770
         * is 0x7f11023f, TextCr11182770Sp10 and TextCr11182770Sp14 follow, and only then
         * TextCr111827Sp10 at 0x7f110242. The digit 7 sorts before the letter S, so a name's
         * position cannot be guessed from its base name alone.
         */
        public static final int TextCr111827 = 0x7f11023e;
        public static final int TextCr11182770 = 0x7f11023f;
        public static final int TextCr11182770Sp10 = 0x7f110240;
        public static final int TextCr11182770Sp14 = 0x7f110241;
        public static final int TextCr111827Sp10 = 0x7f110242;
        public static final int TextCr111827Sp11 = 0x7f110243;
        public static final int TextCr111827Sp12 = 0x7f110244;
        public static final int TextCr111827Sp13 = 0x7f110245;
        public static final int TextCr111827Sp14 = 0x7f110246;
        /**
         * A Bold form, such as TextCr111827Sp14Bold (0x7f110247), follows its plain form directly
         * and is a separate identifier.
         */
        public static final int TextCr111827Sp14Bold = 0x7f110247;
        public static final int TextCr111827Sp16 = 0x7f110248;
        public static final int TextCr111827Sp16Bold = 0x7f110249;
        public static final int TextCr111827Sp17 = 0x7f11024a;
        public static final int TextCr111827Sp17Bold = 0x7f11024b;
        public static final int TextCr111827Sp18 = 0x7f11024c;
        public static final int TextCr111827Sp18Bold = 0x7f11024d;
        public static final int TextCr111827Sp20 = 0x7f11024e;
        public static final int TextCr111827Sp20Bold = 0x7f11024f;
        public static final int TextCr111827Sp24 = 0x7f110250;
        public static final int TextCr111827Sp24Bold = 0x7f110251;
        public static final int TextCr111827Sp25 = 0x7f110252;
        public static final int TextCr15BB69 = 0x7f110253;
        public static final int TextCr15BB69Sp10 = 0x7f110254;
        public static final int TextCr15BB69Sp12 = 0x7f110255;
        public static final int TextCr1e1f21 = 0x7f110256;
        public static final int TextCr1e1f21Sp16 = 0x7f110257;
        public static final int TextCr1e1f21Sp16Bold = 0x7f110258;
        public static final int TextCr1f2937 = 0x7f110259;
        public static final int TextCr1f2937Sp14 = 0x7f11025a;
        public static final int TextCr1f2937Sp16 = 0x7f11025b;
        public static final int TextCr1f2937Sp18 = 0x7f11025c;
        public static final int TextCr1f2937Sp18Bold = 0x7f11025d;
        public static final int TextCr1f2937Sp20 = 0x7f11025e;
        public static final int TextCr1f2937Sp20Bold = 0x7f11025f;
        public static final int TextCr292 = 0x7f110260;
        public static final int TextCr292Sp16 = 0x7f110261;
        public static final int TextCr292Sp16Bold = 0x7f110262;
        public static final int TextCr333 = 0x7f110263;
        /**
         * TextCr33385 and TextCr33385Sp16 (0x7f110264, 0x7f110265) come before TextCr333Sp12
         * (0x7f110266) for the same digit-before-letter reason.
         */
        public static final int TextCr33385 = 0x7f110264;
        public static final int TextCr33385Sp16 = 0x7f110265;
        public static final int TextCr333Sp12 = 0x7f110266;
        public static final int TextCr333Sp13 = 0x7f110267;
        public static final int TextCr333Sp14 = 0x7f110268;
        public static final int TextCr333Sp16 = 0x7f110269;
        public static final int TextCr333Sp17 = 0x7f11026a;
        public static final int TextCr333Sp17Bold = 0x7f11026b;
        public static final int TextCr333Sp22 = 0x7f11026c;
        public static final int TextCr333Sp22Bold = 0x7f11026d;
        public static final int TextCr374151 = 0x7f11026e;
        public static final int TextCr374151Sp12 = 0x7f11026f;
        public static final int TextCr374151Sp14 = 0x7f110270;
        public static final int TextCr5a5a5c = 0x7f110271;
        public static final int TextCr5a5a5cSp10 = 0x7f110272;
        public static final int TextCr5a5a5cSp10Bold = 0x7f110273;
        public static final int TextCr5a5a5cSp13 = 0x7f110274;
        public static final int TextCr60a5fa = 0x7f110275;
        public static final int TextCr60a5faSp14 = 0x7f110276;
        public static final int TextCr60a5faSp14Bold = 0x7f110277;
        public static final int TextCr644f4f = 0x7f110278;
        public static final int TextCr644f4fSp11 = 0x7f110279;
        public static final int TextCr644f4fSp12 = 0x7f11027a;
        public static final int TextCr666 = 0x7f11027b;
        public static final int TextCr666Sp12 = 0x7f11027c;
        public static final int TextCr666Sp13 = 0x7f11027d;
        public static final int TextCr666Sp14 = 0x7f11027e;
        public static final int TextCr6b7280 = 0x7f11027f;
        public static final int TextCr6b7280Sp12 = 0x7f110280;
        public static final int TextCr6b7280Sp13 = 0x7f110281;
        public static final int TextCr7574f5 = 0x7f110282;
        public static final int TextCr7574f5Sp12 = 0x7f110283;
        public static final int TextCr797a7c = 0x7f110284;
        public static final int TextCr797a7cSp10 = 0x7f110285;
        public static final int TextCr797a7cSp11 = 0x7f110286;
        public static final int TextCr797a7cSp12 = 0x7f110287;
        public static final int TextCr797a7cSp12Bold = 0x7f110288;
        public static final int TextCr797a7cSp13 = 0x7f110289;
        public static final int TextCr797a7cSp14 = 0x7f11028a;
        public static final int TextCr999 = 0x7f11028b;
        public static final int TextCr999Sp10 = 0x7f11028c;
        public static final int TextCr9ca3af = 0x7f11028d;
        public static final int TextCr9ca3afSp10 = 0x7f11028e;
        public static final int TextCr9ca3afSp12 = 0x7f11028f;
        public static final int TextCr9ca3afSp13 = 0x7f110290;
        public static final int TextCr9ca3afSp14 = 0x7f110291;
        public static final int TextCra05cff = 0x7f110292;
        public static final int TextCra05cffSp11 = 0x7f110293;
        public static final int TextCra05cffSp12 = 0x7f110294;
        public static final int TextCra05cffSp14 = 0x7f110295;
        public static final int TextCra05cffSp14Bold = 0x7f110296;
        public static final int TextCra5a5a6 = 0x7f110297;
        public static final int TextCra5a5a6Sp11 = 0x7f110298;
        public static final int TextCra5a5a6Sp12 = 0x7f110299;
        public static final int TextCra5a5a6Sp13 = 0x7f11029a;
        public static final int TextCra5a5a6Sp14 = 0x7f11029b;
        public static final int TextCrb35aff = 0x7f11029c;
        public static final int TextCrb35affSp13 = 0x7f11029d;
        public static final int TextCrb35affSp17 = 0x7f11029e;
        public static final int TextCrb35affSp17Bold = 0x7f11029f;
        public static final int TextCrc1abff = 0x7f1102a0;
        public static final int TextCrc1abffSp20 = 0x7f1102a1;
        public static final int TextCrd1d5db = 0x7f1102a2;
        public static final int TextCrd1d5dbSp14 = 0x7f1102a3;
        public static final int TextCrdc26 = 0x7f1102a4;
        public static final int TextCrdc26Sp12 = 0x7f1102a5;
        public static final int TextCrdc26Sp14 = 0x7f1102a6;
        public static final int TextCrf3f4f6 = 0x7f1102a7;
        public static final int TextCrf3f4f6Sp10 = 0x7f1102a8;
        public static final int TextCrf93551 = 0x7f1102a9;
        public static final int TextCrf93551Sp11 = 0x7f1102aa;
        public static final int TextCrf93551Sp12 = 0x7f1102ab;
        public static final int TextCrf93551Sp14 = 0x7f1102ac;
        public static final int TextCrf93551Sp14Bold = 0x7f1102ad;
        public static final int TextCrf93551Sp16 = 0x7f1102ae;
        public static final int TextCrf93551Sp16Bold = 0x7f1102af;
        public static final int TextCrf93551Sp20 = 0x7f1102b0;
        public static final int TextCrf93551Sp20Bold = 0x7f1102b1;
        public static final int TextCrfa31 = 0x7f1102b2;
        public static final int TextCrfa31Sp11 = 0x7f1102b3;
        public static final int TextCrfa31Sp12 = 0x7f1102b4;
        public static final int TextCrfa31Sp14 = 0x7f1102b5;
        public static final int TextCrfa31Sp14Bold = 0x7f1102b6;
        public static final int TextCrfa31Sp18 = 0x7f1102b7;
        public static final int TextCrfa31Sp18Bold = 0x7f1102b8;
        /**
         * The TextWhite styles run from 0x7f1102b9 to 0x7f1102e0. The suffixed forms TextWhite45,
         * TextWhite50 and TextWhite75 come before the plain TextWhiteSp entries.
         */
        public static final int TextWhite = 0x7f1102b9;
        public static final int TextWhite45 = 0x7f1102ba;
        public static final int TextWhite45Sp11 = 0x7f1102bb;
        public static final int TextWhite50 = 0x7f1102bc;
        public static final int TextWhite50Sp10 = 0x7f1102bd;
        public static final int TextWhite50Sp12 = 0x7f1102be;
        public static final int TextWhite50Sp12Bold = 0x7f1102bf;
        public static final int TextWhite75 = 0x7f1102c0;
        public static final int TextWhite75Sp10 = 0x7f1102c1;
        public static final int TextWhite75Sp11 = 0x7f1102c2;
        public static final int TextWhite75Sp12 = 0x7f1102c3;
        public static final int TextWhite75Sp13 = 0x7f1102c4;
        public static final int TextWhite75Sp14 = 0x7f1102c5;
        public static final int TextWhite75Sp15 = 0x7f1102c6;
        public static final int TextWhite75Sp16 = 0x7f1102c7;
        /**
         * TextWhite75Sp9 (0x7f1102c8) comes after TextWhite75Sp16 (0x7f1102c7) because 9 sorts
         * after 1 as a character. Size order and identifier order disagree here.
         */
        public static final int TextWhite75Sp9 = 0x7f1102c8;
        public static final int TextWhiteSp10 = 0x7f1102c9;
        public static final int TextWhiteSp10Bold = 0x7f1102ca;
        public static final int TextWhiteSp12 = 0x7f1102cb;
        public static final int TextWhiteSp12Bold = 0x7f1102cc;
        public static final int TextWhiteSp13 = 0x7f1102cd;
        public static final int TextWhiteSp13Bold = 0x7f1102ce;
        public static final int TextWhiteSp14 = 0x7f1102cf;
        public static final int TextWhiteSp14Bold = 0x7f1102d0;
        public static final int TextWhiteSp15 = 0x7f1102d1;
        public static final int TextWhiteSp15Bold = 0x7f1102d2;
        public static final int TextWhiteSp16 = 0x7f1102d3;
        public static final int TextWhiteSp16Bold = 0x7f1102d4;
        public static final int TextWhiteSp17 = 0x7f1102d5;
        public static final int TextWhiteSp17Bold = 0x7f1102d6;
        public static final int TextWhiteSp18 = 0x7f1102d7;
        public static final int TextWhiteSp18Bold = 0x7f1102d8;
        public static final int TextWhiteSp20 = 0x7f1102d9;
        public static final int TextWhiteSp20Bold = 0x7f1102da;
        public static final int TextWhiteSp22 = 0x7f1102db;
        public static final int TextWhiteSp24 = 0x7f1102dc;
        public static final int TextWhiteSp24Bold = 0x7f1102dd;
        /**
         * TextWhiteSp26Bold, TextWhiteSp28Bold and TextWhiteSp36Bold have no plain form; each is
         * its own identifier.
         */
        public static final int TextWhiteSp26Bold = 0x7f1102de;
        public static final int TextWhiteSp28Bold = 0x7f1102df;
        public static final int TextWhiteSp36Bold = 0x7f1102e0;
        /**
         * VerticalLineStyle (0x7f1103b0) is far above the Text styles. The jump from 0x7f1102e0 is
         * a gap in the numbering, with no entries in between here.
         */
        public static final int VerticalLineStyle = 0x7f1103b0;
    }

    /**
     * Holds two kinds of members. The int[] fields each list attribute identifiers for one group,
     * in rising order. The int fields named Group_attr give the position of attr inside the Group
     * array. Values read into an array ordered like the group are reached by these positions, e.g.
     * RoundFrameLayout_right_top_corner_radius = 4 selects RoundFrameLayout[4] = 0x7f030413. Index
     * values repeat across groups (many are 0), so each index is valid only for the array whose
     * name it starts with.
     */
    public static final class StyleableRes {
        /**
         * AttachButton_customIsAttach = 0 and AttachButton_customIsDrag = 1 are positions in the
         * two-entry AttachButton array below.
         */
        public static final int AttachButton_customIsAttach = 0x00000000;
        public static final int AttachButton_customIsDrag = 0x00000001;
        /**
         * The ExpandableTextView_ indices run 0 to 13 in the same order as the etv_ attributes in
         * AttrRes. An index of 14 or more would be outside the array.
         */
        public static final int ExpandableTextView_etv_EllipsisHint = 0x00000000;
        public static final int ExpandableTextView_etv_EnableToggle = 0x00000001;
        public static final int ExpandableTextView_etv_GapToExpandHint = 0x00000002;
        public static final int ExpandableTextView_etv_GapToShrinkHint = 0x00000003;
        /**
         * ExpandableTextView_etv_InitState = 4 gives ExpandableTextView[4] = 0x7f0301ca, which is
         * AttrRes.etv_InitState.
         */
        public static final int ExpandableTextView_etv_InitState = 0x00000004;
        public static final int ExpandableTextView_etv_MaxLinesOnShrink = 0x00000005;
        public static final int ExpandableTextView_etv_ToExpandHint = 0x00000006;
        public static final int ExpandableTextView_etv_ToExpandHintColor = 0x00000007;
        public static final int ExpandableTextView_etv_ToExpandHintColorBgPressed = 0x00000008;
        public static final int ExpandableTextView_etv_ToExpandHintShow = 0x00000009;
        public static final int ExpandableTextView_etv_ToShrinkHint = 0x0000000a;
        public static final int ExpandableTextView_etv_ToShrinkHintColor = 0x0000000b;
        public static final int ExpandableTextView_etv_ToShrinkHintColorBgPressed = 0x0000000c;
        public static final int ExpandableTextView_etv_ToShrinkHintShow = 0x0000000d;
        /**
         * FontWeightTextView_android_textFontWeight = 0 points at the first entry, 0x01010585,
         * which has no AttrRes constant. FontWeightTextView_textFontWeight = 1 points at
         * 0x7f03054b, which is AttrRes.textFontWeight. The two names differ only by the android_
         * part, so they are easy to mix up.
         */
        public static final int FontWeightTextView_android_textFontWeight = 0x00000000;
        public static final int FontWeightTextView_textFontWeight = 0x00000001;
        /**
         * FontWeightValueTextView_fontWeightValue = 0 is the only valid index of its one-entry
         * array.
         */
        public static final int FontWeightValueTextView_fontWeightValue = 0x00000000;
        /**
         * The PassWordLayout_ indices run 0 to 14 and match the fifteen-entry PassWordLayout
         * array. As a traced case, PassWordLayout_interval_width = 8 gives PassWordLayout[8] =
         * 0x7f03025e, which is AttrRes.interval_width.
         */
        public static final int PassWordLayout_box_bg_color = 0x00000000;
        public static final int PassWordLayout_box_draw_type = 0x00000001;
        public static final int PassWordLayout_box_input_color = 0x00000002;
        public static final int PassWordLayout_box_no_input_color = 0x00000003;
        public static final int PassWordLayout_draw_box_line_size = 0x00000004;
        public static final int PassWordLayout_draw_txt_is_blot = 0x00000005;
        public static final int PassWordLayout_draw_txt_size = 0x00000006;
        public static final int PassWordLayout_input_line_color = 0x00000007;
        public static final int PassWordLayout_interval_width = 0x00000008;
        public static final int PassWordLayout_is_show_input_line = 0x00000009;
        public static final int PassWordLayout_item_height = 0x0000000a;
        public static final int PassWordLayout_item_width = 0x0000000b;
        public static final int PassWordLayout_pass_inputed_type = 0x0000000c;
        /**
         * PassWordLayout_pass_leng = 13 is the index traced in AttrRes: PassWordLayout[13] =
         * 0x7f0303ab.
         */
        public static final int PassWordLayout_pass_leng = 0x0000000d;
        public static final int PassWordLayout_text_input_color = 0x0000000e;
        /**
         * The RoundCornerBlurView_ indices 0 to 4 are corner_radius, left_bottom, left_top,
         * right_bottom and right_top. The RoundCornerImageView_ and RoundFrameLayout_ indices have
         * the same values for the same names, because those three arrays hold the same five
         * entries.
         */
        public static final int RoundCornerBlurView_corner_radius = 0x00000000;
        public static final int RoundCornerBlurView_left_bottom_corner_radius = 0x00000001;
        public static final int RoundCornerBlurView_left_top_corner_radius = 0x00000002;
        public static final int RoundCornerBlurView_right_bottom_corner_radius = 0x00000003;
        public static final int RoundCornerBlurView_right_top_corner_radius = 0x00000004;
        /**
         * RoundCornerFrameLayout_corner_radius = 0 is the only index of its group. The other
         * corner indices (1 to 4) would be out of bounds on the one-entry RoundCornerFrameLayout
         * array.
         */
        public static final int RoundCornerFrameLayout_corner_radius = 0x00000000;
        /**
         * RoundCornerImageView_ indices match the RoundCornerImageView array below. They equal the
         * RoundCornerBlurView_ values, but the matching name should be kept so each index stays
         * tied to its own array if one array changes.
         */
        public static final int RoundCornerImageView_corner_radius = 0x00000000;
        public static final int RoundCornerImageView_left_bottom_corner_radius = 0x00000001;
        public static final int RoundCornerImageView_left_top_corner_radius = 0x00000002;
        public static final int RoundCornerImageView_right_bottom_corner_radius = 0x00000003;
        public static final int RoundCornerImageView_right_top_corner_radius = 0x00000004;
        /**
         * RoundFrameLayout_ indices are 0 to 4 for the RoundFrameLayout array. RoundFrameLayout
         * differs from RoundCornerFrameLayout, which has only one entry.
         */
        public static final int RoundFrameLayout_corner_radius = 0x00000000;
        public static final int RoundFrameLayout_left_bottom_corner_radius = 0x00000001;
        public static final int RoundFrameLayout_left_top_corner_radius = 0x00000002;
        public static final int RoundFrameLayout_right_bottom_corner_radius = 0x00000003;
        public static final int RoundFrameLayout_right_top_corner_radius = 0x00000004;
        /**
         * max_width_style_maxWidth = 0 indexes the one-entry max_width_style array. Both names use
         * lowercase and underscores, unlike the other groups.
         */
        public static final int max_width_style_maxWidth = 0x00000000;
        /**
         * These arrays are not compile-time constants, so each reader shares the same array
         * object, unlike the copied int constants. final fixes only the reference; the entries are
         * a shared table that code reading attributes relies on and should not write to.
         * AttachButton holds AttrRes.customIsAttach and AttrRes.customIsDrag, in that order.
         */
        public static final int[] AttachButton = {0x7f030174, 0x7f030175};
        /**
         * ExpandableTextView lists the fourteen etv_ attribute identifiers, 0x7f0301c6 to
         * 0x7f0301d3, in rising order. Position k pairs with the ExpandableTextView_ index whose
         * value is k.
         */
        public static final int[] ExpandableTextView = {
            0x7f0301c6, 0x7f0301c7, 0x7f0301c8, 0x7f0301c9, 0x7f0301ca, 0x7f0301cb, 0x7f0301cc, 0x7f0301cd,
            0x7f0301ce, 0x7f0301cf, 0x7f0301d0, 0x7f0301d1, 0x7f0301d2, 0x7f0301d3
        };
        /**
         * FontWeightTextView has two entries. Index 0 holds 0x01010585, which is not in AttrRes;
         * index 1 holds 0x7f03054b from AttrRes.textFontWeight. The entries still rise, so the
         * entry without an AttrRes constant comes first.
         */
        public static final int[] FontWeightTextView = {0x01010585, 0x7f03054b};
        /**
         * FontWeightValueTextView holds only AttrRes.fontWeightValue.
         */
        public static final int[] FontWeightValueTextView = {0x7f03021f};
        /**
         * PassWordLayout lists fifteen AttrRes identifiers in rising order, from box_bg_color
         * (0x7f0300a3) to text_input_color (0x7f03055a). Adding an attribute here means shifting
         * every later PassWordLayout_ index to keep positions and names aligned.
         */
        public static final int[] PassWordLayout = {
            0x7f0300a3, 0x7f0300a4, 0x7f0300a5, 0x7f0300a6, 0x7f030197, 0x7f030198, 0x7f030199, 0x7f03025c,
            0x7f03025e, 0x7f030262, 0x7f030280, 0x7f030281, 0x7f0303aa, 0x7f0303ab, 0x7f03055a
        };
        /**
         * RoundCornerBlurView holds corner_radius, left_bottom_corner_radius,
         * left_top_corner_radius, right_bottom_corner_radius and right_top_corner_radius, matching
         * indices 0 to 4.
         */
        public static final int[] RoundCornerBlurView = {
            0x7f030164, 0x7f0302ec, 0x7f0302ed, 0x7f030412, 0x7f030413
        };
        /**
         * RoundCornerFrameLayout holds only AttrRes.corner_radius, so a read from it yields no
         * per-corner radii.
         */
        public static final int[] RoundCornerFrameLayout = {
            0x7f030164
        };
        /**
         * RoundCornerImageView has the same five entries as RoundCornerBlurView and
         * RoundFrameLayout, but it is a separate array object, so a change to one leaves the
         * others as they are.
         */
        public static final int[] RoundCornerImageView = {
            0x7f030164, 0x7f0302ec, 0x7f0302ed, 0x7f030412, 0x7f030413
        };
        /**
         * RoundFrameLayout repeats the five corner attributes, read through the RoundFrameLayout_
         * indices.
         */
        public static final int[] RoundFrameLayout = {
            0x7f030164, 0x7f0302ec, 0x7f0302ed, 0x7f030412, 0x7f030413
        };
        /**
         * max_width_style holds only AttrRes.maxWidth (0x7f03034e).
         */
        public static final int[] max_width_style = {
            0x7f03034e
        };
    }

    /**
     * Three XML-file identifiers, contiguous from 0x7f130000 to 0x7f130002. Each refers to a file
     * and holds none of its content.
     */
    public static final class XmlRes {
        public static final int file_paths = 0x7f130000;
        /**
         * network_security_config (0x7f130001) and new_config (0x7f130002) are separate
         * identifiers. new_config does not stand in for network_security_config.
         */
        public static final int network_security_config = 0x7f130001;
        public static final int new_config = 0x7f130002;
    }
}
