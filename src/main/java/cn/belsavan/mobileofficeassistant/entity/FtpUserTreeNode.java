/*
 * Base node of a tree linked upward only: each node knows its NodeType, a Name and its Parent, but
 * not its children. findParent walks up from the direct parent and returns the first ancestor of
 * the requested type. Subclasses override DisplayName, which toString also returns.
 */
package cn.belsavan.mobileofficeassistant.entity;

import java.io.Serializable;

public class FtpUserTreeNode implements Serializable {

    public enum NodeType {
        Server,
        Div,
        UType,
        Enterprise,
        User
    }

    /**
     * Starts empty rather than null, so an unnamed base node displays as an empty string.
     */
    String Name = "";
    FtpUserTreeNode Parent = null;
    NodeType Type;

    public FtpUserTreeNode(NodeType type, FtpUserTreeNode parent) {
        Type = type;
        Parent = parent;
    }

    public NodeType getType() {
        return Type;
    }


    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public FtpUserTreeNode getParent() {
        return Parent;
    }

    public void setParent(FtpUserTreeNode parent) {
        this.Parent = parent;
    }


    public String DisplayName() {
        return Name;
    }

    /**
     * Starts at Parent, not this, so a node never matches itself. Example: for a User under a Div
     * under a Server, findParent(Server) checks the Div, then the Server, and returns it. Returns
     * null when the chain ends with no match.
     */
    public FtpUserTreeNode findParent(NodeType type) {
        FtpUserTreeNode parent = Parent;
        while (parent != null) {

            if (parent.getType() == type)
                return parent;
            parent = parent.getParent();
        }

        return null;
    }


    @Override
    public String toString() {
        return DisplayName();
    }
}
