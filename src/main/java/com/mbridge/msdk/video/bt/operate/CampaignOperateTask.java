/*
 * Runnable that records an impression of one campaign in the frequency database and then asks its
 * owner to show the operate views for that campaign's unit.
 */
package com.mbridge.msdk.video.bt.operate;

import com.mbridge.msdk.foundation.controller.SdkController;
import com.mbridge.msdk.foundation.db.CampaignFrequencyDao;
import com.mbridge.msdk.foundation.db.DatabaseHelper;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.FrequencyEntity;
import com.mbridge.msdk.foundation.tools.LogUtil;

final class CampaignOperateTask implements Runnable {

    final OperateViewsManager owner;
    final CampaignEx campaign;

    CampaignOperateTask(OperateViewsManager owner, CampaignEx campaign) {
        this.owner = owner;
        this.campaign = campaign;
    }

    @Override
    public final void run() {
        try {
            // A null DAO skips only the frequency recording; the views below are still shown.
            CampaignFrequencyDao frequencyDao = CampaignFrequencyDao.getInstance(DatabaseHelper.getInstance(SdkController.getInstance().getContext()));
            if (null != frequencyDao) {
                // A campaign with no stored row gets a new row with one impression and no clicks;
                // a campaign that already has a row is passed to update by its id instead.
                if (!frequencyDao.exists(campaign.getId())) {
                    // first record for this campaign
                    final FrequencyEntity frequencyEntity = new FrequencyEntity();
                    frequencyEntity.setId(campaign.getId());
                    frequencyEntity.setFca(campaign.getFca());
                    frequencyEntity.setFcb(campaign.getFcb());
                    frequencyEntity.setClickCount(0);
                    frequencyEntity.setImpressionCount(1);
                    frequencyEntity.setTimestamp(System.currentTimeMillis());
                    frequencyDao.insert(frequencyEntity);
                } else {
                    frequencyDao.update(campaign.getId());
                }
            }
            owner.showOperateViews(campaign.getCampaignUnitId(), campaign);
        } catch (Throwable e) {
            // Any failure, including one from showing the views, is logged and swallowed, so run
            // never throws.
            LogUtil.error("OperateViews", e.getMessage(), e);
        }

    }
}
