/*
 * Enumerates the list states of capital items, each with a base index used as a tab position and
 * to pick a list URL. When a menu's param marks a receive node, NoAccept moves to index 0 and the
 * four listed states after it shift up by one; getIdx applies that shift and getStateByIdx
 * reverses it. getStateListUrl ignores the shift and chooses the URL from the base index and the
 * item type.
 */
package cn.belsavan.capital.entity;

import cn.belsavan.capital.utils.CapitalAddress;

import java.io.Serializable;

public enum CapitalState implements Serializable {
    SEARCH(-1),
    NoSure(0),          //待审核
    HasSure(1),         //已通过
    HasReturn(2),       //已退回
    HasDelete(3),       //已撤销
    NoAccept(4)        //待接收
    ;

    private int idx;
    CapitalState(int idx){
        this.idx = idx;
    }

    public int getIdx(CapitalMenuParam param){
        // equals is case-sensitive and getIsReceiveNode never returns null, so only the exact
        // string true turns on the shifted numbering.
        if(param != null && param.getIsReceiveNode().equals("true")){
            // Shift example: NoAccept 4 becomes 0, HasSure 1 becomes 2, HasDelete 3 becomes 4.
            return (idx == 4 ? 0 : idx + 1) ;//4-0 ,+1
        }else {
            return idx;
        }
    }

    public static CapitalState getStateByIdx(int idx,CapitalMenuParam param) {
        // Inverse of getIdx: in receive mode tab 0 is NoAccept and tab n is the state with base
        // n-1; any index outside 0 to 4, or outside 0 to 3 otherwise, gives SEARCH.
        if(param != null && param.getIsReceiveNode().equals("true")){
            switch (idx) {
                case 0:
                    return NoAccept;//0-4
                case 1:
                    return NoSure;  //1-0
                case 2:
                    return HasSure; //2-1
                case 3:
                    return HasReturn;//3-2
                case 4:
                    return HasDelete;//4-3
                default:
                    return SEARCH;
            }
        }else {
            switch (idx) {
                case 0:
                    return NoSure;
                case 1:
                    return HasSure;
                case 2:
                    return HasReturn;
                case 3:
                    return HasDelete;
                default:
                    return SEARCH;
            }
        }
    }

    /**
     * 根据状态获取事项列表url
     */
    public String getStateListUrl(CapitalType type,CapitalMenuParam param){
        // Uses the unshifted base index, so NoAccept (4) gets a URL only for CBJ in receive mode;
        // for the JRZJ, CBJ and XMZJ types, SEARCH (-1) matches no case and the method returns
        // null.
        switch (type){
            case JRZJ:
                switch (idx){
                    case 0:
                        return CapitalAddress.LIST_JRZJ_AUDIT;
                    case 1:
                        return CapitalAddress.LIST_JRZJ_CAN_BE_CANCEL;
                    case 2:
                        return CapitalAddress.LIST_JRZJ_BACK;
                    case 3:
                        return CapitalAddress.LIST_JRZJ_DELETES;
                }
                break;
            case CBJ:
                if (param != null && param.getIsReceiveNode().equals("true")) {
                    switch (idx) {
                        case 0:
                            return CapitalAddress.LIST_CBJ_AUDIT;
                        case 1:
                            return CapitalAddress.LIST_CBJ_CAN_BE_CANCEL;
                        case 2:
                            return CapitalAddress.LIST_CBJ_BACK;
                        case 3:
                            return CapitalAddress.LIST_CBJ_DELETES;
                        case 4:
                            return CapitalAddress.LIST_CBJ_RECEIVE;
                    }
                } else {
                    switch (idx) {
                        case 0:
                            return CapitalAddress.LIST_CBJ_AUDIT;
                        case 1:
                            return CapitalAddress.LIST_CBJ_CAN_BE_CANCEL;
                        case 2:
                            return CapitalAddress.LIST_CBJ_BACK;
                        case 3:
                            return CapitalAddress.LIST_CBJ_DELETES;
                    }
                }
                break;
            case XMZJ:
                switch (idx){
                    case 0:
                        return CapitalAddress.LIST_XMZJ_AUDIT;
                    case 1:
                        return CapitalAddress.LIST_XMZJ_CAN_BE_CANCEL;
                    case 2:
                        return CapitalAddress.LIST_XMZJ_BACK;
                    case 3:
                        return CapitalAddress.LIST_XMZJ_DELETES;
                }
                break;
            case JRZJCX:
                // Each search type returns its URL whatever the state.
                return CapitalAddress.LIST_JRZJ_SEARCH;
            case XMZJCX:
                return CapitalAddress.LIST_XMZJ_SEARCH;
            case CBJCX:
                return CapitalAddress.LIST_CBJ_SEARCH;
        }
        return null;
    }
}
