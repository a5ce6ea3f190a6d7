/*
 * Shows a tips dialog whose theme, layout, background and view ids are all looked up by resource
 * name at runtime through Util.getIdByName in the host app's package. The constructor only stores
 * its arguments. onCreate inflates the layout and finds the root, close button and text view.
 * initContent then wires the close button and, only for code 408, fills in the text and makes it
 * open exceptionTips.
 */
package com.pelmevan.sdk.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmevan.sdk.utils.Util;

/**
 * Tips dialog
 */
public class TipDialog extends Dialog {
    private Context context;
    /**
     * Picks what initContent shows; any value other than 408 leaves the text view as the layout
     * defines it.
     */
    private int code;
    private String msg;
    private String exceptionTips;
    private View root;

    private ImageButton mCloseButton;
    private TextView mTipsContent;

    public TipDialog(Context context, int code, String msg, String exceptionTips) {
        super(context);
        this.context = context;
        this.code = code;
        this.msg = msg;
        this.exceptionTips = exceptionTips;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        int themeid = Util.getIdByName("Mdialog", "style", context.getPackageName(), context);
        // The theme is applied to the dialog's context before the layout below is inflated from
        // it.
        this.getContext().setTheme(themeid);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params passed to setContentView below decide
        // its size.
        View v = inflater.inflate(Util.getIdByName("yx_dialog_tips", "layout", context.getPackageName(), context),
            null);

        root = v.findViewById(Util.getIdByName("yx_dialog_tips_root", "id", context.getPackageName(), context));
        mCloseButton = (ImageButton)v.findViewById(Util.getIdByName("yx_dialog_tips_close", "id", context.getPackageName(), context));
        mTipsContent = (TextView)v.findViewById(Util.getIdByName("yx_tv_tips_content", "id", context.getPackageName(), context));


        int bgid = Util.getIdByName("yx_bg_kefu_dialog_simple", "drawable", context.getPackageName(), context);
        root.setBackgroundResource(bgid);
        // Must follow the findViewById calls above, since it uses mCloseButton and mTipsContent.
        this.initContent();
        setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void initContent() {
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				dismiss();
            }
        });
        // For code 408 the tip text is shown and tapping it opens exceptionTips as a link
        if (code == 408) {
            mTipsContent.setText(msg);
            mTipsContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(exceptionTips);
                    intent.setData(uri);

                    // Uses the context given to the constructor, then closes the dialog once the
                    // viewer is launched.
                    context.startActivity(intent);
					dismiss();
                }
            });
        }
    }
}
