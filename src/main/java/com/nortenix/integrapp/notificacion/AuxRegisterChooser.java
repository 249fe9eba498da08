/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.nortenix.integrapp.notificacion;

public class AuxRegisterChooser {

}
