/*
 * Groups page options: an orientation flag, a paper size and margins. paperSize is created with
 * the object and only its fields change through the returned instance. margins stays null until
 * setMargins is called.
 */
package cn.belsavan.printctrl.entity;

/**
 * 页面设置
 */
public class PageSetting {
	private boolean landscape; // 是否横向
	private PaperSize paperSize = new PaperSize(); // 纸张
	private Margin margins; // 四边留白

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	public PaperSize getPaperSize() {
		return paperSize;
	}

	public void setMargins(Margin margins) {
		this.margins = margins;
	}

	/**
	 * 纸张大小(像素)
	 */
	public static class PaperSize {
		private String name;
		private float w;
		private float h;

		public void setName(String name) {
			this.name = name;
		}

		public float getW() {
			return w;
		}

		public void setW(float w) {
			this.w = w;
		}

		public float getH() {
			return h;
		}

		public void setH(float h) {
			this.h = h;
		}
	}
}
