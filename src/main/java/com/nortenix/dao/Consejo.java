/*
 * Plain holder for one piece of advice: its text plus three int codes and an id, with a getter and
 * setter for each; nothing here checks or links the values.
 */
package com.nortenix.dao;

public class Consejo {
	private String textoConsejo;

    /**
     * The int codes start at 0 until set, so 0 also reads back from an object whose setter was
     * never called.
     */
    private int emocion;
    private int escenario;
    private int tipo;
    /**
     * A boxed Long, so it stays null until setIdConsejo is called and unboxing getIdConsejo before
     * then throws a NullPointerException.
     */
    private Long idConsejo;

    public String getTextoConsejo() {
        return textoConsejo;
    }

    public void setTextoConsejo(String textoConsejo) {
        this.textoConsejo = textoConsejo;
    }
    public int getEmocion() {
        return emocion;
    }

    public void setEmocion(int emocion) {
        this.emocion = emocion;
    }

    public int getEscenario() {
        return escenario;
    }

    public void setEscenario(int escenario) {
        this.escenario = escenario;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public Long getIdConsejo() {
        return idConsejo;
    }

    public void setIdConsejo(Long idConsejo) {
        this.idConsejo = idConsejo;
    }
}
