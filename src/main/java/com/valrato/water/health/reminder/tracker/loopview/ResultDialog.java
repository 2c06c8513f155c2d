/*
 * Simple result dialog that shows a title and spans the screen width minus a 24 dp margin on each
 * side. It closes on the OK button, the close icon or a touch outside. Both buttons call cancel(),
 * so any cancel listener the caller attached runs as well.
 */
package com.valrato.water.health.reminder.tracker.loopview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgiehhefe.R;
import com.valrato.water.health.reminder.tracker.util.DensityUtils;

public final class  ResultDialog extends Dialog {

    private Context context;
    private TextView titleText;
    private ImageView iconImage;
    private Button okButton;
    private String title;
    private ImageView closeImage;
    private String message;

    public ResultDialog(Context context, String title, String message) {
        super(context);
        this.context = context;
        this.message = message;
        this.title = title;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_result);
        // An empty BitmapDrawable draws nothing, replacing the default window background so only
        // the layout's own background shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        Window dialogWindow = this.getWindow();
        // The decor view padding together with the MATCH_PARENT width below leaves a 24 dp gap on
        // both sides, while the height follows the content.
        dialogWindow.getDecorView().setPadding(DensityUtils.dpToPx(this.context, 24), 0, DensityUtils.dpToPx(this.context, 24), 0);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        setCanceledOnTouchOutside(true);
        titleText = (TextView) findViewById(R.id.title);
        closeImage = (ImageView) findViewById(R.id.close);
        okButton = (Button) findViewById(R.id.ok);
        iconImage = (ImageView) findViewById(R.id.image);
        titleText.setText(title);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // cancel() rather than dismiss() also triggers any OnCancelListener set on the
                // dialog.
                ResultDialog.this.cancel();
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ResultDialog.this.cancel();
            }
        });
    }

}
