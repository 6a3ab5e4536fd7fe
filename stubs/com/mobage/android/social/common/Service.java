// Stand-in for the Mobage platform SDK: the social UI service (bank, community, friend picker,
// balance button and documents), shown as plain dialogs on the initialized activity.
package com.mobage.android.social.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.mobage.android.Mobage;

import java.util.ArrayList;
import java.util.List;

/** Shows the platform's social screens. */
public final class Service {
    public interface OnDialogComplete {
        void onDismiss();
    }

    public interface OnFriendPickerComplete {
        void onPicked(ArrayList<String> userIds);

        void onInviteSent(ArrayList<String> userIds);

        void onDismiss();
    }

    private static final List<String> friends = new ArrayList<>();

    private Service() {
    }

    /** Sets the friend ids offered by the friend picker (tests). */
    public static synchronized void setFriends(List<String> ids) {
        friends.clear();
        if (ids != null) {
            friends.addAll(ids);
        }
    }

    /** Empties the friend list. */
    public static synchronized void reset() {
        friends.clear();
    }

    /** Shows the bank dialog with the current balance. */
    public static void showBankUi(final OnDialogComplete cb) {
        final Activity a = Mobage.requireActivity();
        Mobage.runOnMain(() -> new AlertDialog.Builder(a)
                .setTitle("Bank")
                .setMessage("Balance: " + Billing.getBalance() + " coins")
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> dismissed(cb))
                .show());
    }

    /** Shows the community dialog for the current user. */
    public static void showCommunityUI(final OnDialogComplete cb) {
        final Activity a = Mobage.requireActivity();
        String user = Mobage.getCurrentUserId();
        final String message = "Friends and messages of " + (user == null ? "guest" : user);
        Mobage.runOnMain(() -> new AlertDialog.Builder(a)
                .setTitle("Community")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Close", (dialog, which) -> dismissed(cb))
                .show());
    }

    /**
     * Lets the user check friends. "Pick" reports the checked ids as picked, "Invite" as
     * invited; the other list then arrives empty. A maxFriends below 1 means no limit.
     */
    public static void openFriendPicker(final int maxFriends, final OnFriendPickerComplete cb) {
        final Activity a = Mobage.requireActivity();
        final String[] ids;
        synchronized (Service.class) {
            ids = friends.toArray(new String[0]);
        }
        final boolean[] checked = new boolean[ids.length];
        Mobage.runOnMain(() -> new AlertDialog.Builder(a)
                .setTitle("Friends")
                .setCancelable(false)
                .setMultiChoiceItems(ids, checked, (dialog, which, isChecked) -> {
                    checked[which] = isChecked;
                    if (isChecked && maxFriends > 0 && count(checked) > maxFriends) {
                        checked[which] = false;
                        ((AlertDialog) dialog).getListView().setItemChecked(which, false);
                    }
                })
                .setPositiveButton("Pick", (dialog, which) -> {
                    cb.onPicked(checkedIds(ids, checked, maxFriends));
                    cb.onInviteSent(new ArrayList<>());
                })
                .setNeutralButton("Invite", (dialog, which) -> {
                    cb.onInviteSent(checkedIds(ids, checked, maxFriends));
                    cb.onPicked(new ArrayList<>());
                })
                .setNegativeButton("Cancel", (dialog, which) -> cb.onDismiss())
                .show());
    }

    /** A new balance button of the rectangle's size, on the initialized activity. */
    public static BalanceButton getBalanceButton(Rect rect) {
        BalanceButton button = new BalanceButton(Mobage.requireActivity());
        button.setLayoutParams(new ViewGroup.LayoutParams(rect.width(), rect.height()));
        return button;
    }

    /** Shows a named document. */
    public static void showDocument(final String documentName) {
        final Activity a = Mobage.requireActivity();
        Mobage.runOnMain(() -> new AlertDialog.Builder(a)
                .setTitle(documentName)
                .setMessage("Document: " + documentName)
                .setPositiveButton("Close", null)
                .show());
    }

    private static int count(boolean[] checked) {
        int n = 0;
        for (boolean c : checked) {
            if (c) {
                n++;
            }
        }
        return n;
    }

    private static ArrayList<String> checkedIds(String[] ids, boolean[] checked, int max) {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (checked[i] && (max < 1 || result.size() < max)) {
                result.add(ids[i]);
            }
        }
        return result;
    }

    private static void dismissed(OnDialogComplete cb) {
        if (cb != null) {
            cb.onDismiss();
        }
    }
}
