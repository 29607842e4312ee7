/* Stand-in for the Google Mobile Ads SDK's RewardItem: the reward a completed rewarded ad earns
 * (amount and type, shown by toString, e.g. "1 coins"). */
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final int mAmount;
    private final String mType;

    RewardItem(int amount, String type) {
        mAmount = amount;
        mType = type;
    }

    @Override
    public String toString() {
        return mAmount + " " + mType;
    }
}
