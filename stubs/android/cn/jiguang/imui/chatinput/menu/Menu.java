// Stand-in for the Aurora IMUI library (cn.jiguang.imui): which items ChatInputView shows and where.
// Item tags: "send", "emoji", "gallery", "voice", "camera".
package cn.jiguang.imui.chatinput.menu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Menu {
    private final boolean mCustomize;
    private final List<String> mRight;
    private final List<String> mBottom;

    private Menu(Builder builder) {
        mCustomize = builder.customize;
        mRight = builder.right;
        mBottom = builder.bottom;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isCustomize() {
        return mCustomize;
    }

    public List<String> getRight() {
        return mRight;
    }

    public List<String> getBottom() {
        return mBottom;
    }

    public static class Builder {
        private boolean customize;
        private List<String> right = new ArrayList<>();
        private List<String> bottom = new ArrayList<>();

        public Builder customize(boolean customize) {
            this.customize = customize;
            return this;
        }

        public Builder setRight(String... tags) {
            right = Arrays.asList(tags);
            return this;
        }

        public Builder setBottom(String... tags) {
            bottom = Arrays.asList(tags);
            return this;
        }

        public Menu build() {
            return new Menu(this);
        }
    }
}
