package com.dravonex.fastprint.framework.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports clipboard actions from its text menu. onBeforUpdate is called before the
 * action runs, then onTextCopy, onTextPaste or onTextCut after it. A paste is applied without the
 * input filters, so the listener sees the whole pasted text (e.g. a full code pasted into a
 * one-character box) and decides what to keep; the filters apply again right after.
 */
public class MonitoringEditText extends AppCompatEditText {

    private OnMonitoringEditTextListener onMonitoringEditTextListener;

    public MonitoringEditText(Context context) {
        super(context);
    }

    public MonitoringEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMonitoringEditTextListener(OnMonitoringEditTextListener onMonitoringEditTextListener) {
        this.onMonitoringEditTextListener = onMonitoringEditTextListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        OnMonitoringEditTextListener listener = onMonitoringEditTextListener;
        boolean isPaste = id == android.R.id.paste || id == android.R.id.pasteAsPlainText;
        if (listener == null || (!isPaste && id != android.R.id.copy && id != android.R.id.cut)) {
            return super.onTextContextMenuItem(id);
        }

        listener.onBeforUpdate(this);
        boolean consumed;
        if (isPaste) {
            InputFilter[] filters = getFilters();
            setFilters(new InputFilter[0]);
            try {
                consumed = super.onTextContextMenuItem(id);
            } finally {
                setFilters(filters);
            }
            listener.onTextPaste(this);
        } else {
            consumed = super.onTextContextMenuItem(id);
            if (id == android.R.id.copy) {
                listener.onTextCopy(this);
            } else {
                listener.onTextCut(this);
            }
        }
        return consumed;
    }

    public interface OnMonitoringEditTextListener {
        void onBeforUpdate(EditText editText);

        void onTextCopy(EditText editText);

        void onTextPaste(EditText editText);

        void onTextCut(EditText editText);
    }
}
