// Stand-in for the picture viewer library's options (com.SuperKotlin.pictureviewer), which no registry
// serves: the image paths, the index to open at and whether to show the "n / total" position.
package com.SuperKotlin.pictureviewer;

import java.util.ArrayList;
import java.util.List;

public class PictureConfig {
    final ArrayList<String> paths;
    final int index;
    final boolean showPosition;

    PictureConfig(ArrayList<String> paths, int index, boolean showPosition) {
        this.paths = paths;
        this.index = index;
        this.showPosition = showPosition;
    }

    public static class Builder {
        private ArrayList<String> paths = new ArrayList<>();
        private int index;
        private boolean showPosition;

        public Builder setListData(List<String> paths) {
            this.paths = new ArrayList<>(paths);
            return this;
        }

        public Builder setPosition(int index) {
            this.index = index;
            return this;
        }

        public Builder setIsShowNumber(boolean showPosition) {
            this.showPosition = showPosition;
            return this;
        }

        public PictureConfig build() {
            return new PictureConfig(paths, index, showPosition);
        }
    }
}
