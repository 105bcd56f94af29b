package com.dorritra.foto.divertenti;

/**
 * One row of the foto table: the photo lives on the server and in the cache under directory/file.
 */
public class Foto {

	private String id;
	private String categoria;
	private String directory;
	private String file;

	public Foto(String id, String categoria, String directory, String file) {
		this.id = id;
		this.categoria = categoria;
		this.directory = directory;
		this.file = file;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFile() {
		return file;
	}
}
