package com.landario.champ.guestdata;

import com.landario.champ.R;

/**
 * Guest menu tile 2, "Contact details": the parents and guardian with their mobile numbers as the
 * school's record holds them (the GLogin reply: FatName, MotName, MotMobile, GdName, GdMobile). No
 * server call. Back returns to the guest menu.
 */
public class GuestContentFRagmentSec extends GuestContentFRagment {

    /**
     * This is the parent's page with five rows. Each view id in the first array shows the
     * loginSaved key at the same index in the second.
     */
    public GuestContentFRagmentSec() {
        super(R.layout.fragment_guest_content_sec, "Contact details",
                new int[]{R.id.fatname, R.id.motname, R.id.motmobile, R.id.gdname, R.id.gdmobile},
                new String[]{"FatName", "MotName", "MotMobile", "GdName", "GdMobile"});
    }
}
