package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.DialogListener;

/**
 * Bound to one controller and one campaign; every callback acts only on that pair.
 */
final class NativeControllerDialogListener implements DialogListener {
    final NativeController this_;
    final CampaignEx val$campaign;

    NativeControllerDialogListener(NativeController this_, CampaignEx val$campaign) {
        this.this_ = this_;
        this.val$campaign = val$campaign;
    }

    // Confirmed: pass the campaign to the controller's handler, then let the controller go on with it.
    @Override
    public final void onConfirm() {
        this.this_.campaignHandler.handleCampaign(this.val$campaign, this.this_.unitId);
        NativeController.onDialogConfirmed(this_, val$campaign);
    }

    /**
     * Cancel and close do nothing, so the campaign reaches the handler only on confirm.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onClose() {
    }
}
