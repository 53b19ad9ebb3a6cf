/*
 * A plain data holder for a push payload that groups four lists of nested item types: APK entries,
 * XCX entries, game ad-configuration entries and recommended-game ids. Every field is read and
 * written through a getter/setter pair with no validation, so a list stays null until something
 * sets it. RecGameBean is the only nested type that implements Parcelable, writing and reading its
 * single id string. The other nested beans are plain objects with string fields and accessors.
 */
package com.gq.hp.downloadlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PushBean {

	/**
	 * Each setter stores the list reference it is given as is, so the caller and this bean share
	 * the same list and null stays null.
	 */
	private List<ApkBean> apklist;
	private List<XcxBean> xcxlist;
	private List<GameBean> gamelist;
	private List<RecGameBean> recgamelist;

	public List<ApkBean> getApklist() {
		return apklist;
	}

	public void setApklist(List<ApkBean> apklist) {
		this.apklist = apklist;
	}

	public List<XcxBean> getXcxlist() {
		return xcxlist;
	}

	public void setXcxlist(List<XcxBean> xcxlist) {
		this.xcxlist = xcxlist;
	}

	public List<GameBean> getGamelist() {
		return gamelist;
	}

	public void setGamelist(List<GameBean> gamelist) {
		this.gamelist = gamelist;
	}

	public List<RecGameBean> getRecgamelist() {
		return recgamelist;
	}

	public void setRecgamelist(List<RecGameBean> recgamelist) {
		this.recgamelist = recgamelist;
	}

	/**
	 * Carries a single game id and can be written to and rebuilt from a Parcel.
	 */
	public static class RecGameBean implements Parcelable {

		private String game_id;

		public String getGame_id() {
			return game_id;
		}

		public void setGame_id(String game_id) {
			this.game_id = game_id;
		}

		@Override
		public int describeContents() {
			// Zero tells the Parcelable mechanism that no special objects such as file descriptors
			// are written.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Only game_id is written; the Parcel constructor must read fields back in the same
			// order, so a new field has to be added to both places together.
			dest.writeString(this.game_id);
		}

		public RecGameBean() {
		}

		protected RecGameBean(Parcel in) {
			this.game_id = in.readString();
		}

		/**
		 * The Parcelable mechanism looks up this static CREATOR by name to rebuild instances; it
		 * delegates to the protected Parcel constructor.
		 */
		public static final Parcelable.Creator<RecGameBean> CREATOR = new Parcelable.Creator<RecGameBean>() {
			@Override
			public RecGameBean createFromParcel(Parcel source) {
				return new RecGameBean(source);
			}

			@Override
			public RecGameBean[] newArray(int size) {
				return new RecGameBean[size];
			}
		};
	}


	public static class GameBean {

		/**
		 * All ad slots and ids are kept as raw strings; nothing here parses or checks them.
		 */
		private String ex_ad;//exit ad
		private String feed_ad;//feedlist ad
		private String app_id;
		private String sdk_id;
		private String app_host;
		private String insert_ad;
		private String full_video_ad;
		private String reward_ad;
		private String banner_ad;

		private String btn_icon_url;//按钮推广推送到地址


		public String getEx_ad() {
			return ex_ad;
		}

		public void setEx_ad(String ex_ad) {
			this.ex_ad = ex_ad;
		}

		public String getFeed_ad() {
			return feed_ad;
		}

		public void setFeed_ad(String feed_ad) {
			this.feed_ad = feed_ad;
		}

		public String getApp_id() {
			return app_id;
		}

		public void setApp_id(String app_id) {
			this.app_id = app_id;
		}

		public String getSdk_id() {
			return sdk_id;
		}

		public void setSdk_id(String sdk_id) {
			this.sdk_id = sdk_id;
		}

		public String getApp_host() {
			return app_host;
		}

		public void setApp_host(String app_host) {
			this.app_host = app_host;
		}

		public String getInsert_ad() {
			return insert_ad;
		}

		public void setInsert_ad(String insert_ad) {
			this.insert_ad = insert_ad;
		}

		public String getFull_video_ad() {
			return full_video_ad;
		}

		public void setFull_video_ad(String full_video_ad) {
			this.full_video_ad = full_video_ad;
		}

		public String getReward_ad() {
			return reward_ad;
		}

		public void setReward_ad(String reward_ad) {
			this.reward_ad = reward_ad;
		}

		public String getBanner_ad() {
			return banner_ad;
		}

		public void setBanner_ad(String banner_ad) {
			this.banner_ad = banner_ad;
		}

		public String getBtn_icon_url() {
			return btn_icon_url;
		}

		public void setBtn_icon_url(String btn_icon_url) {
			this.btn_icon_url = btn_icon_url;
		}
	}

	/**
	 * Four string fields with accessors; unlike RecGameBean it cannot be written into a Parcel
	 * directly.
	 */
	public static class XcxBean {

		private String app_id;
		private String xcx_id;
		private String to_url;
		private String btn_icon_url;

		public String getTo_url() {
			return to_url;
		}

		public void setTo_url(String to_url) {
			this.to_url = to_url;
		}

		public String getApp_id() {
			return app_id;
		}

		public void setApp_id(String app_id) {
			this.app_id = app_id;
		}

		public String getXcx_id() {
			return xcx_id;
		}

		public void setXcx_id(String xcx_id) {
			this.xcx_id = xcx_id;
		}

		public String getBtn_icon_url() {
			return btn_icon_url;
		}

		public void setBtn_icon_url(String btn_icon_url) {
			this.btn_icon_url = btn_icon_url;
		}
	}

	/**
	 * Four string fields for one APK entry; nothing here checks that the URL or package name is
	 * well formed.
	 */
	public static class ApkBean {

		private String apk_url;
		private String pg_name;
		private String app_name;
		private String btn_icon_url;

		public String getApk_url() {
			return apk_url;
		}

		public void setApk_url(String apk_url) {
			this.apk_url = apk_url;
		}

		public String getPg_name() {
			return pg_name;
		}

		public void setPg_name(String pg_name) {
			this.pg_name = pg_name;
		}

		public String getApp_name() {
			return app_name;
		}

		public void setApp_name(String app_name) {
			this.app_name = app_name;
		}

		public String getBtn_icon_url() {
			return btn_icon_url;
		}

		public void setBtn_icon_url(String btn_icon_url) {
			this.btn_icon_url = btn_icon_url;
		}
	}
}
