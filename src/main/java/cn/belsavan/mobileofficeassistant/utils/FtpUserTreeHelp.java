/*
 * Builds the levels of a user directory tree (server, division, user type, then enterprise or user
 * entries) by sending commands through a SharedLib instance and decoding the flat string arrays it
 * returns. Each decoder reads a count first. A negative count means result[1] holds an error text,
 * which is thrown as a RuntimeException; otherwise records follow back to back with a fixed number
 * of fields each. Each node keeps a link to its parent, so later calls take a parent node and read
 * the ids they need from it.
 */
package cn.belsavan.mobileofficeassistant.utils;

import cn.belsavan.mobileoffice_cn.utils.Config.SharedConfig;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeDiv;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeEnUsr;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeNode;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeServer;
import cn.belsavan.mobileofficeassistant.entity.FtpUserTreeType;

import java.util.HashMap;

public class FtpUserTreeHelp {

    public static FtpUserTreeServer[] getServerList(SharedLib lib) {
        String[] result = lib.doCommand(SharedLib.CMD_MOA_FTP_WSLIST, new HashMap<String, String>());
        // Three fields per server: id, name and online flag. For example,
        // {"2","5","A","1","7","B","0"} gives server 5 online and server 7 offline, since only "1"
        // counts as online.
        int i = 0, length = Integer.parseInt(result[i++]);
        if (length < 0) {
            throw new RuntimeException(result[i]);
        }
        FtpUserTreeServer[] arr = new FtpUserTreeServer[length];
        for (int o = 0; o < length; ++o) {
            FtpUserTreeServer server = new FtpUserTreeServer();
            server.setSId(Integer.parseInt(result[i++]));
            server.setName(result[i++]);
            server.setOnline("1".equals(result[i++]));
            arr[o] = server;
        }
        return arr;
    }

    public static FtpUserTreeDiv[] getDivList(SharedLib lib, FtpUserTreeServer server) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sid", String.valueOf(server.getSId()));
        String[] result = lib.doCommand(SharedLib.CMD_MOA_FTP_DIVLIST, map);
        int i = 0, length = Integer.parseInt(result[i++]);
        if (length < 0) {
            throw new RuntimeException(result[i]);
        }
        FtpUserTreeDiv[] arr = new FtpUserTreeDiv[length];
        for (int o = 0; o < length; ++o) {
            // Two fields per division, code then name; each division keeps its server as parent so
            // getEUList can find the sid.
            FtpUserTreeDiv div = new FtpUserTreeDiv(server);
            div.setCode(result[i++]);
            div.setName(result[i++]);
            arr[o] = div;
        }
        return arr;
    }

    public static FtpUserTreeType[] getTypeList(FtpUserTreeDiv div) {
        String localizeCode = (new SharedConfig()).getConfig("division", "");
        // No command is sent here. The division whose code equals the locally configured division
        // also gets the EN type, while others get only MB and CUSTOM. With nothing configured, the
        // code is compared with an empty default.
        return div.getCode().equals(localizeCode) ? new FtpUserTreeType[]{
                FtpUserTreeType.make(FtpUserTreeType.UserType.MB, div),
                FtpUserTreeType.make(FtpUserTreeType.UserType.EN, div),
                FtpUserTreeType.make(FtpUserTreeType.UserType.CUSTOM, div)
        } : new FtpUserTreeType[]{
                FtpUserTreeType.make(FtpUserTreeType.UserType.MB, div),
                FtpUserTreeType.make(FtpUserTreeType.UserType.CUSTOM, div)
        };
    }

    public static FtpUserTreeEnUsr[] getEUList(SharedLib lib, FtpUserTreeType type) {
        // Climbs the parent links from type to division to server; the casts assume the tree was
        // built by the methods above.
        FtpUserTreeDiv div = (FtpUserTreeDiv)type.getParent();
        if (div == null)
            throw new RuntimeException("NoDiv");
        FtpUserTreeServer server = (FtpUserTreeServer)div.getParent();
        if (server == null)
            throw new RuntimeException("NoServer");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sid", String.valueOf(server.getSId()));
        map.put("div", div.getCode());
        map.put("pid", "-1");
        map.put("sortbyname", "0");
        map.put("utype", String.valueOf(type.getUserType()));
        String[] result = lib.doCommand(SharedLib.CMD_MOA_FTP_EULIST, map);
        int i = 0, length = Integer.parseInt(result[i++]);
        if (length < 0) {
            throw new RuntimeException(result[i]);
        }
        FtpUserTreeEnUsr[] arr = new FtpUserTreeEnUsr[length];
        for (int o = 0; o < length; ++o) {
            // Five fields per entry: kind flag ("0" is an enterprise, anything else a user),
            // parent id, id, code and name.
            FtpUserTreeNode.NodeType nType = ("0".equals(result[i++]) ? FtpUserTreeNode.NodeType.Enterprise : FtpUserTreeNode.NodeType.User);
            FtpUserTreeEnUsr nd = new FtpUserTreeEnUsr(nType, type);
            nd.setPId(Integer.parseInt(result[i++]));
            nd.setId(Integer.parseInt(result[i++]));
            nd.setCode(result[i++]);
            nd.setName(result[i++]);
            arr[o] = nd;
        }
        return arr;
    }


}
