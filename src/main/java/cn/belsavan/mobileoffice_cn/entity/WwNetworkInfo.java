/*
 * Pairs a network state with extra text and decides whether two snapshots describe the same
 * network.
 */
package cn.belsavan.mobileoffice_cn.entity;

public class WwNetworkInfo {

    public enum NetworkState {
        None, WIFI, MB_YD, MB_LT, MB_DX
    }

    public NetworkState mState;
    public String mExtInfo;

    public WwNetworkInfo(NetworkState in_state, String in_extinfo) {
        mState = in_state;
        mExtInfo = in_extinfo;
    }

    /**
     * States must match. mExtInfo is compared only for WIFI.
     */
    public boolean compare(WwNetworkInfo in_n) {
        // in_n must not be null, since its state is read first.
        if (mState != in_n.mState) {
            return false;
        }

        if (mState == NetworkState.WIFI) {
            // Two null extra strings count as equal.
            if (!java.util.Objects.equals(mExtInfo, in_n.mExtInfo)) {
                return false;
            }
        }

        return true;
    }
}
