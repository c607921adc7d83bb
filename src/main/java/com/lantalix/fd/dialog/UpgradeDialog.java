/*
 * Builds an AlertDialog that offers to download an update described by a Software object, in
 * either an optional or a forced mode. Each constructor calls exactly one of the two setup
 * methods. Both methods set the title and use the software's info as the message when it is
 * non-null. Both also wire a confirm button that starts TxNetworkUtil's download service with that
 * software and false. The forced mode also blocks cancelling, and both of its buttons call
 * ApplicationPool's clearActivity after dismissing.
 */
package com.lantalix.fd.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lantalix.fd.R;
import com.lantalix.fd.infos.Software;
import com.lantalix.fd.logic.ApplicationPool;
import com.lantalix.fd.utils.TxNetworkUtil;

public class UpgradeDialog extends AlertDialog {
    /**
     * Without a Software argument, software is null, so no message is set and the confirm button
     * passes null to the download service.
     */
    public UpgradeDialog(Context context) {
        super(context);
        init(context, null);
    }

    public UpgradeDialog(Context context, int theme) {
        super(context, theme);
        init(context, null);
    }

    public UpgradeDialog(final Context context, final Software software) {
        super(context);
        init(context, software);
    }

    public UpgradeDialog(final Context context, final Software software,
                         int forceUpd) {
        super(context);
        // Only the exact value 1 selects the forced mode; 0 or any other value builds the optional
        // dialog.
        if (1 == forceUpd) {
            initForce(context, software);
        } else {
            init(context, software);
        }
    }

    private void init(final Context context, final Software software) {
        setTitle(R.string.wifi_upgrade_title);
        if (software != null) {
            setMessage(software.getInfo());
        }
        setButton(context.getText(R.string.upgrade_sure),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TxNetworkUtil.startDownApkService(context,
                                software, false);
                        dismiss();
                    }
                });
        setButton2(context.getText(R.string.upgrade_dismiss),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
    }

    private void initForce(final Context context, final Software software) {
        setTitle(R.string.force_upgrade_title);
        // The back key cannot cancel the dialog, so the user has to pick one of its two buttons.
        setCancelable(false);
        if (software != null) {
            setMessage(software.getInfo());
        }
        setButton(context.getText(R.string.force_upgrade_sure),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TxNetworkUtil.startDownApkService(context,
                                software, false);
                        dismiss();
                        ApplicationPool.getInstance().clearActivity();
                    }
                });
        setButton2(context.getText(R.string.force_upgrade_exit),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                        ApplicationPool.getInstance().clearActivity();
                    }
                });
    }
}
