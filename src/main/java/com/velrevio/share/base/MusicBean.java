/*
 * Read-only row of the media store query in AsynLoadMusicList, with fields in its column order:
 * id, album id, title, artist and file path. Any field may be null when the store has no value for
 * it.
 */
package com.velrevio.share.base;

/**
 * One song of the media store. The ids are MediaStore ids kept as strings.
 */
public class MusicBean {
	private String id;
	private String album_id;
	private String name;
	private String singer;
	private String path;

	public MusicBean(String id, String album_id, String name, String singer, String path) {
		this.id = id;
		this.album_id = album_id;
		this.name = name;
		this.singer = singer;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}

	public String getPath() {
		return path;
	}
}
