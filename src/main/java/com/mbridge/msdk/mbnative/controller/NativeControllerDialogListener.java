/*
 * Ties a dialog's callbacks to one campaign of a native controller: confirming hands the campaign
 * to the controller, while cancelling or closing does nothing.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.DialogListener;

final class NativeControllerDialogListener implements DialogListener {
    /**
     * Read only when the dialog is confirmed; its handler and unit id are looked up at that
     * moment, not at construction.
     */
    final NativeController controller;
    final CampaignEx campaign;

    NativeControllerDialogListener(NativeController controller, CampaignEx campaign) {
        this.controller = controller;
        this.campaign = campaign;
    }

    // Confirmed: pass the campaign to the controller's handler, then let the controller go on with it.
    @Override
    public final void onConfirm() {
        this.controller.campaignHandler.handleCampaign(this.campaign, this.controller.unitId);
        NativeController.onDialogConfirmed(controller, campaign);
    }

    /**
     * Cancel and close leave the campaign unhandled and notify no one.
     */
    @Override
    public final void onCancel() {
    }

    @Override
    public final void onClose() {
    }
}
