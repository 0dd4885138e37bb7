/*
 * Binds the product list reply into Product objects. Jackson matches the keys named in the
 * annotations, including snake-case ones such as detail_url, and ignores all others. Only the
 * nested Product implements Serializable, so a single product can go through Java serialization
 * while the outer response cannot.
 */
package com.bravanor.kazhu.net.json;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 旅行产品列表返回对象
 *
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class GetProducts extends KazhuResponse {

	/**
	 * Has no initial value, so an absent products key leaves it null.
	 */
	@JsonProperty("products")
	private List<Product> products;

	public List<Product> getProducts() {
		return products;
	}

	public void setProducts(List<Product> products) {
		this.products = products;
	}

	/**
	 * Passed to the product details screen as an extra. Price and quantity limits arrive as
	 * strings.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Product implements Serializable {

		/**
		 * A fixed version id lets instances written before a compatible field change still read
		 * back; changing this number makes earlier serialized forms fail with
		 * InvalidClassException.
		 */
		private static final long serialVersionUID = 3880425651093764409L;

		@JsonProperty("id")
		private long id;

		@JsonProperty("name")
		private String name;

		@JsonProperty("price")
		private String price;

		@JsonProperty("img")
		private String img;

		@JsonProperty("detail_url")
		private String detail_url;

		/**
		 * The quantity bounds are text; parse both before comparing, since by string order "10"
		 * sorts before "9".
		 */
		@JsonProperty("maximum")
		private String maximum;

		@JsonProperty("minimum")
		private String minimum;

		@JsonProperty("tel")
		private String tel;

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}

		public String getDetail_url() {
			return detail_url;
		}

		public void setDetail_url(String detail_url) {
			this.detail_url = detail_url;
		}

		public String getMaximum() {
			return maximum;
		}

		public void setMaximum(String maximum) {
			this.maximum = maximum;
		}

		public String getMinimum() {
			return minimum;
		}

		public void setMinimum(String minimum) {
			this.minimum = minimum;
		}

		public String getTel() {
			return tel;
		}

		public void setTel(String tel) {
			this.tel = tel;
		}
	}

}
