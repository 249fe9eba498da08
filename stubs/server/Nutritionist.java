// Stand-in for the nutritionist's server, which is not served and can't be had here: one
// nutritionist as the server keeps it (seeded from nutritionists.json beside this file).
package server;

public class Nutritionist {

	public final int id;
	public String name, surname, entity, phone, email;
	// Note shown to the patients ("miNut"); WhatsApp chat on/off and its phone ("cel").
	public String miNut = "";
	public boolean chat;
	public String cel = "";
	// Image names under media/ (served at /media/logos/{logo} and /media/avatar/{avatar}), web page.
	public String logo = "", avatar = "", url = "";

	public Nutritionist(int id) {
		this.id = id;
	}
}
