/*
 * Checks every edit against a compiled pattern by adding the view itself as one more InputFilter.
 * The constructor takes the pattern from inputRegex, or from the preset chosen by regexType when
 * no regex is given. setRegex compiles the pattern and adds the filter the first time it is
 * called. filter rebuilds the text the edit would leave and rejects the edit unless that whole
 * text matches.
 */
package com.melnenix.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.melnenix.widget.R;

import java.util.regex.Pattern;

/**
 * An EditText that refuses any edit after which its text would no longer match the pattern
 * given by {@code inputRegex} or by the preset {@code regexType}.
 */
public final class RegexEditText extends AppCompatEditText implements InputFilter {

    /** Values of the {@code regexType} attribute's enum. */
    public static final int REGEX_MOBILE = 1;
    public static final int REGEX_CHINESE = 2;
    public static final int REGEX_ENGLISH = 3;
    public static final int REGEX_COUNT = 4;
    public static final int REGEX_NAME = 5;
    public static final int REGEX_NONNULL = 6;
    public static final int REGEX_NO_CHINESE = 7;
    public static final int REGEX_NUMBER = 8;
    public static final int REGEX_DECIMAL = 9;
    public static final int REGEX_ID_CARD = 10;

    private Pattern mPattern;

    public RegexEditText(Context context) {
        this(context, null);
    }

    public RegexEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RegexEditText);
        String regex = array.getString(R.styleable.RegexEditText_inputRegex);
        // A regexType of 0 or any unknown value gives null, which leaves the view with no pattern
        // and no filter.
        if (regex == null) regex = presetRegex(array.getInt(R.styleable.RegexEditText_regexType, 0));
        array.recycle();
        setRegex(regex);
    }

    /** Sets the pattern the text must keep matching; null leaves the current one. */
    public void setRegex(String regex) {
        if (regex == null) return;
        // The filter is appended only once; later calls just swap the pattern, which filter reads
        // at each edit.
        boolean installed = mPattern != null;
        mPattern = Pattern.compile(regex);
        if (installed) return;
        InputFilter[] old = getFilters();
        // Filters set earlier are kept, ahead of this one.
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = this;
        setFilters(filters);
    }

    private static String presetRegex(int type) {
        switch (type) {
            case REGEX_MOBILE: return "[1]\\d{0,10}";
            case REGEX_CHINESE: return "[\\u4e00-\\u9fa5]*";
            case REGEX_ENGLISH: return "[a-zA-Z]*";
            case REGEX_COUNT: return "[1-9]\\d*";
            case REGEX_NAME: return "[\\u4e00-\\u9fa5a-zA-Z\\d]*";
            case REGEX_NONNULL: return "\\S*";
            case REGEX_NO_CHINESE: return "[^\\u4e00-\\u9fa5]*";
            case REGEX_NUMBER: return "\\d*";
            case REGEX_DECIMAL: return "\\d*(\\.\\d*)?";
            case REGEX_ID_CARD: return "\\d{0,17}[\\dxX]?";
            default: return null;
        }
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Pure deletions are accepted without a check.
        if (start == end) return null;
        // Builds the text as it would be after the edit: with "12" in the field and "a" typed at
        // the end, it is "12a".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Returning the replaced part of dest keeps the text as it was: for "12a" against \d* it
        // returns the empty range, so nothing is inserted.
        return mPattern.matcher(result).matches() ? null : dest.subSequence(dstart, dend);
    }
}
