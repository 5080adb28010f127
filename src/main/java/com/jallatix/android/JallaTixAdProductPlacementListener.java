package com.jallatix.android;

/**
 * Callbacks from JallaTixAdProductPlacement; each receives the view that raised the event, and
 * Error and Close are followed by its destruction.
 */
interface JallaTixAdProductPlacementListener {

    void onJallaTixProductPlacementError(JallaTixAdProductPlacement adView);

    void onJallaTixProductPlacementShow(JallaTixAdProductPlacement adView);

    void onJallaTixProductPlacementHide(JallaTixAdProductPlacement adView);

    void onJallaTixProductPlacementClose(JallaTixAdProductPlacement adView);
    
    void onJallaTixProductPlacementClick(JallaTixAdProductPlacement adView);
    
    void onJallaTixProductPlacementHideWindow(JallaTixAdProductPlacement adView);
    
    void onJallaTixProductPlacementPopupWindow(JallaTixAdProductPlacement adView);
    
}
