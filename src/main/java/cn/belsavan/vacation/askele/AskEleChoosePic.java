/*
 * Photo-picking question element tagged PIC_CHOOSE that holds the picked VacationFile list and an
 * image limit, which stays 0 until set.
 */
package cn.belsavan.vacation.askele;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册问答要素
 */

public class AskEleChoosePic extends AskEle {

    private int imageLimit;
    private List<VacationFile> images;

    public AskEleChoosePic() {
        setType(AskEleType.PIC_CHOOSE);
    }

    public int getImageLimit() {
        return imageLimit;
    }

    public void setImageLimit(int imageLimit) {
        this.imageLimit = imageLimit;
    }

    public List<VacationFile> getImages() {
        // A null list yields a fresh empty list, so appending to the result stores nothing.
        return images == null ? new ArrayList<>() : images;
    }

    public void setImages(List<VacationFile> images) {
        this.images = images;
    }
}
