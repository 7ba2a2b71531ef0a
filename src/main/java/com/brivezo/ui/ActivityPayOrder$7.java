package com.brivezo.ui;

import android.content.DialogInterface;

class ActivityPayOrder$7 implements DialogInterface.OnClickListener {

    String cardNo;

    ActivityPayOrder activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Re-queries the member discount for cardNo when the button is clicked.
        activity.queryDiscount(cardNo);
    }


}
