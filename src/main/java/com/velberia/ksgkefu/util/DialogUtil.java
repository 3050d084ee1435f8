/*
 * Shows toasts, a shared loading dialog, custom dialogs, and confirm, info and list dialogs that
 * block their caller. Blocking works by running a nested Looper.loop in waitOnDialog: each button
 * or cancel callback posts a message through dismissDialog to the static handler, and
 * handleMessage throws DialogResult, which unwinds the nested loop and carries the chosen value.
 * The handler is built without an explicit Looper, so it is bound to the thread that first loads
 * this class. It throws on that thread, so the result reaches waitOnDialog only when that same
 * thread is the one waiting. The loading dialog is one static ProgressDialog that startLoading
 * creates or reuses and endLoading dismisses through the same handler.
 */
package com.velberia.ksgkefu.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.velberia.ksgkefu.R;

public final class DialogUtil {

    /**
     * Message codes for the handler. LIST_DIALOG has the same value as INFO_DIALOG, so list
     * results take the INFO_DIALOG case and also end the nested loop.
     */
    private static final int PROGRESS_DIALOG = 0;
    private static final int CONFIRM_DIALOG = 1;
    private static final int INFO_DIALOG = 2;
    private static final int LIST_DIALOG = 2;

    /**
     * Single loading dialog shared by all callers; startLoading replaces it when the context
     * changes and endLoading dismisses it.
     */
    private static Dialog progressDialog = null;

    /**
     * Results returned by the blocking dialogs; showList also returns the tapped item's index,
     * counting from 0.
     */
    public static final int RESULT_POSITIVE = 100;
    public static final int RESULT_NEGATIVE = 101;
    public static final int RESULT_CANCEL = 102;

    /**
     * The progress case only dismisses the dialog and lets the looper keep running; the confirm
     * and info cases throw to end the nested loop.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_DIALOG:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case CONFIRM_DIALOG:
                case INFO_DIALOG:
                    // breaks out of the nested Looper.loop() in waitOnDialog, carrying the result
                    throw new DialogResult(msg.arg1);
                default:
                    break;
            }
        };
    };

    /** Carries a dialog's result out of the nested loop; waitOnDialog takes no other exception for one. */
    private static final class DialogResult extends RuntimeException {
        DialogResult(int result) {
            super(String.valueOf(result));
        }
    }

    /**
     * Puts the result in arg1 of a message of the given type and queues it. The exception is
     * raised later, when the looper dispatches that message.
     */
    private static void dismissDialog(int type, int which) {
        final Message msg = handler.obtainMessage(type);
        msg.arg1 = which;
        handler.sendMessage(msg);
    }

    /**
     * Queues the dismissal on the handler's thread; the handler does nothing when no loading
     * dialog exists.
     */
    public static void endLoading() {
        handler.sendEmptyMessage(PROGRESS_DIALOG);
    }

    /**
     * Call only after startLoading: this uses the shared dialog directly.
     */
    public static void setLoadingMessage(String message) {
        ((ProgressDialog) progressDialog).setMessage(message);
    }

    /**
     * 确认对话框
     * 
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static int showConfirm(Context context, String title, String message) {
        // Blocks until answered: RESULT_POSITIVE for confirm, RESULT_NEGATIVE for cancel,
        // RESULT_CANCEL when the dialog is dismissed by back or an outside touch.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(CONFIRM_DIALOG, RESULT_POSITIVE);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(CONFIRM_DIALOG, RESULT_NEGATIVE);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog(CONFIRM_DIALOG, RESULT_CANCEL);
            }
        });
        builder.show();
        return waitOnDialog();
    }

    /**
     * 自定义dialog
     * 
     * @param context
     * @param view
     * @param cancelable
     * @return
     */
    public static Dialog showCustom(Context context, View view,
            boolean cancelable) {
        // TYPE_SYSTEM_ALERT makes this a system-level window, which Android allows only with the
        // SYSTEM_ALERT_WINDOW permission.
        final Dialog dlg = new Dialog(context, R.style.ksgkefu_sdk_custom_dialog);
        dlg.setContentView(view);
        dlg.setCanceledOnTouchOutside(cancelable);
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
        // The width is set after show, to 95% of the display width: a 1080-pixel display gives a
        // 1026-pixel dialog. The caller keeps the returned dialog to dismiss it.
        WindowManager m = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE));
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.95);
        dlg.getWindow().setAttributes(p);
        return dlg;
    }

    public static void showInfomation(Context context, String title,
            String message) {
        // Blocks like showConfirm until confirmed or cancelled, but discards the result.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(INFO_DIALOG, RESULT_POSITIVE);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog(INFO_DIALOG, RESULT_CANCEL);
            }
        });
        builder.show();
        waitOnDialog();
    }

    public static int showList(Context context, String title, String[] items) {
        // An item tap returns the item's index, the cancel button returns RESULT_NEGATIVE, and
        // back or an outside touch returns RESULT_CANCEL.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(LIST_DIALOG, which);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismissDialog(LIST_DIALOG, RESULT_NEGATIVE);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog(LIST_DIALOG, RESULT_CANCEL);
            }
        });
        builder.show();
        return waitOnDialog();
    }

    /**
     * 显示较长的Toast提示
     * 
     * @param context
     * @param message
     */
    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showTips(Context context, int layout) {
        final Dialog dlg = new Dialog(context, R.style.ksgkefu_sdk_custom_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root's own layout params are dropped and the window
        // layout set below decides the size.
        View view = inflater.inflate(layout, null);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        dlg.setContentView(view);
        // The dialog fills the window. A tap anywhere on the view dismisses the dialog.
        dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dlg.show();
    }

    /**
     * 显示short Toast提示
     * 
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 开始显示loading。 只能在主线程调用
     * 
     * @param context
     * @param msg
     */
    public static void startLoading(Context context, String msg) {
        // Non-cancelable by default, so back does not close it; endLoading dismisses it.
        startLoading(context, msg, false);
    }

    /**
     * 开始显示loading。 只能在主线程调用
     * 
     * @param context
     * @param msg
     * @param cancelable
     */
    public static void startLoading(Context context, String msg,
            boolean cancelable) {
        // The ProgressDialog is reused while the same activity asks for it.
        if (progressDialog == null
                || ((ContextThemeWrapper) progressDialog.getContext()).getBaseContext() != context) {
            progressDialog = new ProgressDialog(context, R.style.ksgkefu_sdk_loading_dialog);
        }
        ((ProgressDialog) progressDialog).setMessage(msg);
        // Cancelability is reapplied on every call, so a reused dialog takes the latest setting.
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    private static int waitOnDialog() {
        try {
            // Runs the calling thread's looper. The handler's DialogResult ends it, and its
            // message is parsed back to the int result.
            Looper.loop();
            // Reached only if the looper quits without a result, which is then reported as a
            // cancel.
            return RESULT_CANCEL;
        } catch (DialogResult exception) {
            return Integer.valueOf(exception.getMessage());
        }
    }
}
