/*
 * Popup shown during recording, with an elapsed-time label, a level icon driven by amplitude, and
 * Cancel and Done buttons. Any dismissal reports to the listener whether it counts as cancelled.
 */
package com.lt.plugin.audiorecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

class RecordDialog extends BasePopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
    private final TextView timeText;
    private final ImageView levelIcon;
    /**
     * Starts as true, so a dismissal that does not come from Done counts as cancelled.
     */
    private boolean canceled = true;
    private DismissListener listener;

    RecordDialog(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.recorder_dialog, null);
        setContentView(contentView);
        setOnDismissListener(this);
        setFocusable(false);
        setOutsideTouchable(false);
        contentView.setFocusable(true);

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.btn_done).setOnClickListener(this);

        levelIcon = contentView.findViewById(android.R.id.progress);
        timeText = contentView.findViewById(android.R.id.text1);
    }

    @Override
    public void onClick(View v) {
        // Only Done sets this to false. Cancel or any other view sets it to true.
        canceled = v.getId() != R.id.btn_done;
        dismiss();
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.onFinished(canceled);
        }
    }

    // amplitude set drawable level 0~100
    // set image level 3000~9000
    void setAmplitude(int amplitude) {
        // Maps amplitude 0 to level 3000, 50 to 6000 and 100 to 9000.
        levelIcon.getDrawable().setLevel(amplitude * 6000 / 100 + 3000);
    }

    void setElapsed(long seconds) {
        long ss = seconds % 60;
        long mm = seconds / 60;
        // Pads minutes and seconds to two digits, so 125 seconds becomes "02:05".
        String text = (mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss);
        timeText.setText(text);
    }

    void setDismissListener(DismissListener dismissListener) {
        listener = dismissListener;
    }

    public interface DismissListener {
        void onFinished(boolean canceled);
    }
}
