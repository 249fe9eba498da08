/*
 * Plain holder for four strings, Nombre, Apellido, Telefono and Entidad, each with a getter and
 * setter; every field stays null until its setter is called.
 */
package com.nortenix.dao;

public class Nutriologo {
	/**
	 * Fields start with a capital letter, so each setter assigns without this.
	 */
	private String Nombre;
	private String Apellido;
	private String Telefono;
	private String Entidad;

	public String getTelefono() {
		return Telefono;
	}

	public void setTelefono(String telefono) {
		Telefono = telefono;
	}

	

	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String nombre) {
		Nombre = nombre;
	}

	public String getApellido() {
		return Apellido;
	}

	public void setApellido(String apellido) {
		Apellido = apellido;
	}

	public String getEntidad() {
		return Entidad;
	}

	public void setEntidad(String entidad) {
		Entidad = entidad;
	}
}
