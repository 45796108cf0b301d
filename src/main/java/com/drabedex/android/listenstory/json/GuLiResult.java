/*
 * Holds a version-update response: the app's ClientVersion plus a list of AgeEntity contents,
 * through plain getters and setters with no checks.
 */
package com.drabedex.android.listenstory.json;

import com.drabedex.android.listenstory.model.AgeEntity;
import com.drabedex.android.listenstory.model.ClientVersion;

import java.util.List;

/**
 * 谷粒版本更新
 */
public class GuLiResult {
	ClientVersion app;
	List<AgeEntity> contents;

	public ClientVersion getApp() {
		return app;
	}

	public void setApp(ClientVersion app) {
		this.app = app;
	}

	public List<AgeEntity> getContents() {
		return contents;
	}

	public void setContents(List<AgeEntity> contents) {
		this.contents = contents;
	}

}
