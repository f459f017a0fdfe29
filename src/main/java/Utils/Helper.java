/*
 * Stores a few per-user string values in the app's default SharedPreferences, builds the fixed
 * menus and content pages the screens display, and offers small dialog and connectivity helpers.
 * Each save or set method writes one key that its matching getter reads back, with the empty
 * string when the key was never written. Menus come from getButtonsHome for the top level and from
 * getButtons for a submenu chosen by an entry key. Each is a fresh JSONArray of button objects,
 * and getImageText returns the title, image name and text of one content page chosen by a page
 * key. The class holds no fields, so calls can come in any order; the only shared state is the
 * preferences file.
 */
package Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless, so any instance behaves like any other. The preference accessors and menu builders
 * are instance methods, while the dialog and connectivity helpers are static and need no instance.
 * Every preference value here is a String in the single default preferences file. The key literal
 * inside each save/get pair is the only link between writer and reader, so a key renamed on one
 * side leaves the other side reading the empty default.
 */
public class Helper {

    // Save password
    public void savePassword(String password, Context context) {
        // Opens the app-wide default preferences file for this context. Every accessor in this
        // class uses that same file, so the key strings must stay distinct across all of them, or
        // one value would silently overwrite another.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The editor collects changes in memory; nothing reaches the stored map until commit runs
        // below, so dropping the commit would lose the write without any error.
        SharedPreferences.Editor editor = sharedPref.edit();
        // The literal key password must match the one getPassword reads. Per the SharedPreferences
        // editor contract, putting null removes the key, so the getter then returns the empty
        // default rather than null.
        editor.putString("password", password);
        // commit writes synchronously on the calling thread and returns only after the change is
        // in memory and written to disk. A getPassword call that follows therefore sees the new
        // value. apply would return sooner and write in the background; commit's boolean result is
        // not read here.
        editor.commit();
    }

    // Get password
    public String getPassword(Context context) {
        // Each getter opens the file again instead of caching it. The platform keeps one loaded
        // instance per file, so repeated calls return the same in-memory map rather than rereading
        // the disk.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the stored string, or the empty string when nothing was saved under this key. A
        // caller cannot tell "never saved" apart from "saved as empty". If the key somehow held a
        // non-String value, getString throws ClassCastException instead of returning the default.
        return sharedPref.getString("password", "");
    }

    // Save id_persona
    public void saveIdPersona(String id_persona, Context context) {
        // Same pattern as savePassword in the same file. The id is kept as text, so a caller
        // holding a numeric id converts it before saving and parses it after reading; no
        // conversion happens here.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key id_persona pairs with getIdPersona. The value is stored exactly as given, with
        // no trimming or validation, so leading spaces or an empty id are saved as they are.
        editor.putString("id_persona", id_persona);
        // A synchronous commit, so the id is readable by getIdPersona as soon as this method
        // returns, even on the very next line of the caller.
        editor.commit();
    }

    // Get id_persona
    public String getIdPersona(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no id was saved. Callers checking whether an id exists should
        // therefore test for emptiness rather than for null, since the default keeps null from
        // ever coming back for a missing key.
        return sharedPref.getString("id_persona", "");
    }

    // Save anno_contratto
    public void saveAnnoContratto(String anno_contratto, Context context) {
        // The value is treated as opaque text: nothing parses it as a number or year. Whatever
        // string the caller supplies, including one with a different format, is exactly what
        // getAnnoContratto returns later.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key anno_contratto must be spelled identically in the getter below. A mismatch would
        // not fail at compile time and would simply make the getter return the empty default.
        editor.putString("anno_contratto", anno_contratto);
        // Written synchronously like the other values, so readers on other threads after this call
        // see the update.
        editor.commit();
    }

    // Get anno_contratto
    public String getAnnoContratto(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the saved text or the empty string; a caller parsing it as a number must handle
        // the empty case, because Integer.parseInt("") throws NumberFormatException.
        return sharedPref.getString("anno_contratto", "");
    }

    // Save data nascita
    public void saveDataNascita(String data_nascita, Context context) {
        // The date is stored as an unvalidated string. Writer and reader must agree on its format
        // among themselves, because the value passes through here unchanged in both directions.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key data_nascita pairs with getDataNascita; the same key is read below with the
        // empty-string default.
        editor.putString("data_nascita", data_nascita);
        // Same synchronous commit as the other writers; the whole preferences file, including
        // every other key of this class, is rewritten on each commit.
        editor.commit();
    }

    // Get data nascita
    public String getDataNascita(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Empty string when no date was stored, which is not a parseable date. Any date parser
        // used on the result needs an explicit empty check first.
        return sharedPref.getString("data_nascita", "");
    }

    // Set notification token
    public void setNotificationToken(String token, Context context) {
        // Named with a set prefix instead of save, but it works the same way: one String written
        // synchronously into the shared default preferences file under one key.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The stored key is notifications_token, plural, while the method names use the singular.
        // Any code reading the value directly from preferences must use this exact literal, not
        // one derived from the method name.
        editor.putString("notifications_token", token);
        // commit finishes before returning, so a getNotificationToken call made right after sees
        // the token just set.
        editor.commit();
    }

    // Get notification token
    public String getNotificationToken(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the empty string until setNotificationToken has run at least once on this
        // install.
        return sharedPref.getString("notifications_token", "");
    }

    // Save all films
    public void saveAllFilms(String all_films, Context context) {
        // Stores the whole films payload as a single string under one key. Each call replaces the
        // previous payload entirely; there is no merging of old and new content and no size check.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The payload shares the file with the small values above. Because commit rewrites the
        // whole file, a large payload here also makes each later save of a password, id or date
        // write that payload again.
        editor.putString("all_films", all_films);
        // The write is synchronous, so on the main thread a large payload delays the caller until
        // the file is written.
        editor.commit();
    }

    // Get all films
    public String getAllFilms(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the payload exactly as saved, or the empty string when nothing is stored. A
        // caller parsing it with org.json must handle the empty case, because new JSONArray("") or
        // new JSONObject("") throws JSONException.
        return sharedPref.getString("all_films", "");
    }

    // Get buttons for home
    public JSONArray getButtonsHome(Context context) throws JSONException {
        // Builds a new array from literals on each call, so a caller can change or reorder the
        // result without affecting later calls. The array order is the order of the put calls
        // below, index 0 first, eight entries in all.
        JSONArray buttons = new JSONArray();

        // Each button is an object with three keys: identifier, a stable code string separate from
        // the label; btn_text, the visible label; and btn_active, a boolean that is true for each
        // button this class builds.
        JSONObject btn_cineteca = new JSONObject();
        btn_cineteca.put("identifier", "btn_cineteca");
        btn_cineteca.put("btn_text", "Info Cineaudioteca");
        btn_cineteca.put("btn_active", true);
        // JSONArray.put appends at the end, so this first entry is index 0 and the final one,
        // btn_trasparenza, ends up at index 7. Reordering the blocks reorders the menu.
        buttons.put(btn_cineteca);


        // put(String, boolean) and put(String, Object) declare JSONException for a null key or a
        // non-finite number. Neither can occur with these literals, which is why the declared
        // exception is not thrown in practice.
        JSONObject btn_news = new JSONObject();
        btn_news.put("identifier", "btn_news");
        btn_news.put("btn_text", "News");
        btn_news.put("btn_active", true);
        buttons.put(btn_news);

        JSONObject btn_catalogo = new JSONObject();
        btn_catalogo.put("identifier", "btn_catalogo");
        btn_catalogo.put("btn_text", "Catalogo");
        btn_catalogo.put("btn_active", true);
        buttons.put(btn_catalogo);

        // The index of this entry is 3; code that addresses buttons by position instead of by
        // identifier breaks if entries are inserted before it.
        JSONObject btn_playlist = new JSONObject();
        btn_playlist.put("identifier", "btn_playlist");
        btn_playlist.put("btn_text", "Playlist");
        btn_playlist.put("btn_active", true);
        buttons.put(btn_playlist);

        // The identifier btn_storico_aderente and its label differ in wording; identifier and
        // label are independent strings, so a label can change without touching any identifier
        // comparison.
        JSONObject btn_storico_aderente = new JSONObject();
        btn_storico_aderente.put("identifier", "btn_storico_aderente");
        btn_storico_aderente.put("btn_text", "Storico Ascolti");
        btn_storico_aderente.put("btn_active", true);
        buttons.put(btn_storico_aderente);

        JSONObject btn_classifica = new JSONObject();
        btn_classifica.put("identifier", "btn_classifica");
        // Labels may contain accented letters and apostrophes. The JSONObject stores them as
        // ordinary Java strings and escapes only quotes and control characters when serialized, so
        // the text comes back unchanged after toString and parsing.
        btn_classifica.put("btn_text", "I più ascoltati dell'anno");
        btn_classifica.put("btn_active", true);
        buttons.put(btn_classifica);

        // Home identifiers do not match the entry keys getButtons accepts: btn_destini pairs in
        // name with no destini key there; the submenu key is destini_incrociati. Likewise
        // btn_cineteca relates to info_cineaudioteca. A caller cannot get one from the other by
        // stripping a prefix.
        JSONObject btn_destini = new JSONObject();
        btn_destini.put("identifier", "btn_destini");
        btn_destini.put("btn_text", "Destini incrociati");
        btn_destini.put("btn_active", true);
        buttons.put(btn_destini);

        // The last home entry. getImageText has a page for the key trasparenza, while getButtons
        // has no entry of that name and returns an empty array for it.
        JSONObject btn_trasparenza = new JSONObject();
        btn_trasparenza.put("identifier", "btn_trasparenza");
        btn_trasparenza.put("btn_text", "Trasparenza");
        btn_trasparenza.put("btn_active", true);
        buttons.put(btn_trasparenza);

        // The caller gets the only reference to this freshly built array; nothing in this class
        // keeps or reuses it.
        return buttons;
    }

    // Get buttons
    public JSONArray getButtons(Context context, String entry) throws JSONException {
        // Returns the submenu for one entry key, compared with equals, so matching is exact and
        // case-sensitive. A key with no branch, such as catalogo, falls through every test and
        // yields an empty array rather than an error. A null entry throws NullPointerException at
        // the first comparison.
        JSONArray buttons = new JSONArray();

        // info_cineaudioteca yields four buttons in a fixed order. Two of them,
        // btn_come_iscriversi and btn_contatti, become entry keys of this same method once the
        // btn_ prefix is dropped, so those two lists nest under this one by name.
        if (entry.equals("info_cineaudioteca")) { // Info Cineaudioteca
            JSONObject btn_film_ciechi = new JSONObject();
            btn_film_ciechi.put("identifier", "btn_film_ciechi");
            btn_film_ciechi.put("btn_text", "Come vedono i film i ciechi");
            btn_film_ciechi.put("btn_active", true);
            buttons.put(btn_film_ciechi);

            // As in every branch, each button object is created fresh, so two calls with the same
            // entry return equal but distinct arrays.
            JSONObject btn_cineteca_audio = new JSONObject();
            btn_cineteca_audio.put("identifier", "btn_cineteca_audio");
            btn_cineteca_audio.put("btn_text", "La Cineteca Audio");
            btn_cineteca_audio.put("btn_active", true);
            buttons.put(btn_cineteca_audio);

            JSONObject btn_come_iscriversi = new JSONObject();
            btn_come_iscriversi.put("identifier", "btn_come_iscriversi");
            btn_come_iscriversi.put("btn_text", "Come iscriversi");
            btn_come_iscriversi.put("btn_active", true);
            buttons.put(btn_come_iscriversi);

            JSONObject btn_contatti = new JSONObject();
            btn_contatti.put("identifier", "btn_contatti");
            btn_contatti.put("btn_text", "Contatti");
            btn_contatti.put("btn_active", true);
            buttons.put(btn_contatti);

        } else if (entry.equals("cineaudioteca")) { // Cineaudioteca
            JSONObject btn_chi_siamo = new JSONObject();
            btn_chi_siamo.put("identifier", "btn_chi_siamo");
            btn_chi_siamo.put("btn_text", "Chi siamo");
            btn_chi_siamo.put("btn_active", true);
            buttons.put(btn_chi_siamo);

            JSONObject btn_dove_siamo = new JSONObject();
            btn_dove_siamo.put("identifier", "btn_dove_siamo");
            btn_dove_siamo.put("btn_text", "Dove siamo");
            btn_dove_siamo.put("btn_active", true);
            buttons.put(btn_dove_siamo);

            JSONObject btn_chi_sono_ciechi = new JSONObject();
            btn_chi_sono_ciechi.put("identifier", "btn_chi_sono_ciechi");
            btn_chi_sono_ciechi.put("btn_text", "Chi sono i ciechi");
            btn_chi_sono_ciechi.put("btn_active", true);
            buttons.put(btn_chi_sono_ciechi);

            JSONObject btn_come_vede = new JSONObject();
            btn_come_vede.put("identifier", "btn_come_vede");
            // The backslash-escaped quotes place literal double quotes in the label. JSON
            // serialization escapes them again, so the label comes back unchanged after a round
            // trip.
            btn_come_vede.put("btn_text", "Come \"vede\" un film il non vedente");
            btn_come_vede.put("btn_active", true);
            buttons.put(btn_come_vede);

            JSONObject btn_patrimonio = new JSONObject();
            btn_patrimonio.put("identifier", "btn_patrimonio");
            // This label repeats, word for word, the title getImageText returns for
            // patrimonio_culturale. They are separate literals, so editing one leaves the other
            // unchanged, and the two screens would then disagree.
            btn_patrimonio.put("btn_text", "Gli audiofilm: un patrimonio culturale per i Ciechi Italiani");
            btn_patrimonio.put("btn_active", true);
            buttons.put(btn_patrimonio);

            JSONObject btn_realta = new JSONObject();
            btn_realta.put("identifier", "btn_realta");
            btn_realta.put("btn_text", "La Cineteca Audio: realtà unica in Italia");
            btn_realta.put("btn_active", true);
            buttons.put(btn_realta);

        } else if (entry.equals("come_iscriversi")) { // Come iscriversi

            JSONObject btn_regolamento = new JSONObject();
            btn_regolamento.put("identifier", "btn_regolamento");
            // The label duplicates the title getImageText returns for regolamento. Both are plain
            // literals, and a text change has to be made in both places to keep them matching.
            btn_regolamento.put("btn_text", "Regolamento 2022");
            btn_regolamento.put("btn_active", true);
            buttons.put(btn_regolamento);

            JSONObject btn_servizio_comunico = new JSONObject();
            btn_servizio_comunico.put("identifier", "btn_servizio_comunico");
            btn_servizio_comunico.put("btn_text", "Servizio comunico 2022");
            btn_servizio_comunico.put("btn_active", true);
            buttons.put(btn_servizio_comunico);

            JSONObject btn_iscrizione = new JSONObject();
            btn_iscrizione.put("identifier", "btn_iscrizione");
            btn_iscrizione.put("btn_text", "Iscrizione 2022 con libero contributo");
            btn_iscrizione.put("btn_active", true);
            buttons.put(btn_iscrizione);

            JSONObject btn_moduli = new JSONObject();
            btn_moduli.put("identifier", "btn_moduli");
            btn_moduli.put("btn_text", "Moduli d'iscrizione");
            btn_moduli.put("btn_active", true);
            buttons.put(btn_moduli);
        } else if (entry.equals("contatti")) { // Contatti
            JSONObject btn_orari = new JSONObject();
            btn_orari.put("identifier", "btn_orari");
            btn_orari.put("btn_text", "Orari di apertura");
            btn_orari.put("btn_active", true);
            buttons.put(btn_orari);

            JSONObject btn_chiama_info = new JSONObject();
            btn_chiama_info.put("identifier", "btn_chiama_info");
            btn_chiama_info.put("btn_text", "Chiama servizio info (Sara)");
            btn_chiama_info.put("btn_active", true);
            buttons.put(btn_chiama_info);

            JSONObject btn_chiama_responsabile = new JSONObject();
            btn_chiama_responsabile.put("identifier", "btn_chiama_responsabile");
            btn_chiama_responsabile.put("btn_text", "Chiama responsabile comunicazione (Marco)");
            btn_chiama_responsabile.put("btn_active", true);
            buttons.put(btn_chiama_responsabile);

            JSONObject btn_invia_email = new JSONObject();
            btn_invia_email.put("identifier", "btn_invia_email");
            btn_invia_email.put("btn_text", "Invia Email");
            btn_invia_email.put("btn_active", true);
            buttons.put(btn_invia_email);
        } else if (entry.equals("destini_incrociati")) { // Destini incrociati

            // destini_incrociati yields thirteen chapter buttons. Replacing the btn_ prefix with
            // destini_ gives the getImageText key for each of them. For example, btn_primi_film
            // becomes destini_primi_film, and btn_dopo becomes destini_dopo.
            JSONObject btn_introduzione = new JSONObject();
            btn_introduzione.put("identifier", "btn_introduzione");
            btn_introduzione.put("btn_text", "Introduzione");
            btn_introduzione.put("btn_active", true);
            buttons.put(btn_introduzione);

            JSONObject btn_visione = new JSONObject();
            btn_visione.put("identifier", "btn_visione");
            btn_visione.put("btn_text", "La \"visione\" cieca di un film");
            btn_visione.put("btn_active", true);
            buttons.put(btn_visione);

            JSONObject btn_risposte = new JSONObject();
            btn_risposte.put("identifier", "btn_risposte");
            btn_risposte.put("btn_text", "Alla ricerca delle risposte");
            btn_risposte.put("btn_active", true);
            buttons.put(btn_risposte);

            JSONObject btn_questionari = new JSONObject();
            btn_questionari.put("identifier", "btn_questionari");
            btn_questionari.put("btn_text", "I questionari rispondono");
            btn_questionari.put("btn_active", true);
            buttons.put(btn_questionari);

            JSONObject btn_sperimentazione = new JSONObject();
            btn_sperimentazione.put("identifier", "btn_sperimentazione");
            btn_sperimentazione.put("btn_text", "La sperimentazione audiodescrittiva in un film");
            btn_sperimentazione.put("btn_active", true);
            buttons.put(btn_sperimentazione);

            // btn_cineteca is also the identifier of the first home button, with a different
            // label. The identifier alone does not tell the two apart; only the list the button
            // came from does.
            JSONObject btn_cineteca = new JSONObject();
            btn_cineteca.put("identifier", "btn_cineteca");
            btn_cineteca.put("btn_text", "Cineteca audio per i ciechi italiani");
            btn_cineteca.put("btn_active", true);
            buttons.put(btn_cineteca);

            JSONObject btn_primi_film = new JSONObject();
            btn_primi_film.put("identifier", "btn_primi_film");
            // The number in this label is fixed text, not a count computed from anything in this
            // class.
            btn_primi_film.put("btn_text", "I primi 48 film autoprodotti");
            btn_primi_film.put("btn_active", true);
            buttons.put(btn_primi_film);

            JSONObject btn_produzione = new JSONObject();
            btn_produzione.put("identifier", "btn_produzione");
            btn_produzione.put("btn_text", "La produzione professionale degli audiofilm");
            btn_produzione.put("btn_active", true);
            buttons.put(btn_produzione);

            JSONObject btn_linee_guida = new JSONObject();
            btn_linee_guida.put("identifier", "btn_linee_guida");
            btn_linee_guida.put("btn_text", "Le linee guida italiane ed europee sull'audiodescrizione");
            btn_linee_guida.put("btn_active", true);
            buttons.put(btn_linee_guida);

            JSONObject btn_promozione = new JSONObject();
            btn_promozione.put("identifier", "btn_promozione");
            btn_promozione.put("btn_text", "Promozione ed innovazione");
            btn_promozione.put("btn_active", true);
            buttons.put(btn_promozione);

            JSONObject btn_anziani = new JSONObject();
            btn_anziani.put("identifier", "btn_anziani");
            btn_anziani.put("btn_text", "I privi della vista anziani");
            btn_anziani.put("btn_active", true);
            buttons.put(btn_anziani);

            JSONObject btn_nord_sud = new JSONObject();
            btn_nord_sud.put("identifier", "btn_nord_sud");
            // This label has no final period, while the getImageText title for destini_nord_sud
            // ends with one. The two strings are kept separately and can drift apart.
            btn_nord_sud.put("btn_text", "Da nord a sud: la cultura cinematografica entra nelle case dei ciechi");
            btn_nord_sud.put("btn_active", true);
            buttons.put(btn_nord_sud);

            JSONObject btn_dopo = new JSONObject();
            btn_dopo.put("identifier", "btn_dopo");
            btn_dopo.put("btn_text", "Dopo di noi");
            btn_dopo.put("btn_active", true);
            buttons.put(btn_dopo);
        }

        // Empty when the entry matched no branch, so a caller can test length() == 0 to detect an
        // unknown key instead of catching an exception.
        return buttons;
    }

    // Get image and text
    public JSONObject getImageText(Context context, String textTitle) throws JSONException {
        // Returns one page as a JSON object with title, image and text, plus descr_image for pages
        // with a picture. An unrecognised key returns an empty object, and getString("title") on
        // it throws JSONException, so callers should check has or use optString. A null key throws
        // NullPointerException at the first equals.
        JSONObject obj = new JSONObject();

        // Branches are tried top to bottom with exact equals. Since the 27 keys are unique, order
        // only affects how many comparisons run: a key near the end such as destini_dopo takes 27
        // tests, and so does an unknown key before the method returns the empty object.
        if (textTitle.equals("chi_siamo")) {
            obj.put("title", "Chi siamo");
            obj.put("descr_image", "Logo senzabarriere onlus");
            // image holds a name string, not image data; resolving it into a picture is left to
            // the caller. descr_image is the matching text describing that picture and is present
            // only when image is non-empty.
            obj.put("image", "img_chi_siamo");
            obj.put("text", "La Senza Barriere ONLUS – Cooperativa Sociale è nata nel 1992 dalla volontà di un gruppo di disabili visivi, i quali si sono uniti sotto il vincolo della cooperazione, per sviluppare e produrre senza fini di lucro supporti multimediali fruibili dai non vedenti e dagli ipovedenti gravi. Nel 2004 la Senza Barriere ONLUS ha dato vita alla prima e unica Cineteca audio per i ciechi italiani in ambito nazionale.");
        } else if (textTitle.equals("dove_siamo")) {
            obj.put("title", "Dove siamo");
            obj.put("descr_image", "Indicazioni stradali");
            obj.put("image", "img_dove_siamo");
            obj.put("text", "La Cineteca audio per i ciechi italiani è un'attività della Cooperativa Sociale Senza Barriere ONLUS ed ha un'unica sede, nel comune di Valfiorita in provincia di Trento, sulla superstrada statale 47 della Valsugana, tra le città di Trento e Bassano del Grappa.");
        } else if (textTitle.equals("chi_sono_i_ciechi")) {
            obj.put("title", "Chi sono i ciechi");
            obj.put("descr_image", "uomo con bastone bianco");
            obj.put("image", "img_chi_sono_i_ciechi");
            obj.put("text", "Descrivere chi sono i ciechi a chi vede non è semplice, perché – ancora oggi – sono molti i pregiudizi che accompagnano i privi della vista. Troppo spesso non si pensa al disabile visivo come ad un individuo vivo e vitale che è interessato a tutto ciò che lo circonda: egli, sopperendo alla mancanza della vista con gli altri sensi, è in grado di comunicare e di interagire con il mondo che lo circonda. Se questo mondo gli mette a disposizione le tecnologie, frutto dell'intelligenza dell'uomo, il cieco può \"vedere\", attraverso l'udito, il tatto e la propria fantasia.");
        } else if (textTitle.equals("come_vede_un_film")) {
            // Escaped quotes inside the title put literal quote marks around one word, and the
            // button label for btn_come_vede carries the same escaped form.
            obj.put("title", "Come \"vede\" un film il non vedente");
            obj.put("descr_image", "Orecchio");
            obj.put("image", "img_come_vede_un_film");
            obj.put("text", "Le emozioni che trasmette la visione di un film sono diverse da spettatore a spettatore, sia esso vedente o privo della vista. Il vedente riceve il proprio stimolo emozionale soprattutto dalla visione della pellicola. È invece l’udito ad essere importante per il non vedente. Per mezzo di questo riceve i suoni e i rumori del film, i quali però da soli non sono in grado di permettere al cieco una “visione” integrale dell’opera cinematografica; perché ciò possa accadere è necessaria anche una descrizione attenta delle scene prive di dialogo; solo la combinazione armonica tra questa, i suoni, i rumori ed i dialoghi determina il livello emozionale che il film può suscitare nel cieco.");
        } else if (textTitle.equals("patrimonio_culturale")) {
            obj.put("title", "Gli audiofilm: un patrimonio culturale per i Ciechi Italiani");
            obj.put("descr_image", "Logo ministero beni culturali");
            obj.put("image", "img_patrimonio_culturale");
            obj.put("text", "II film che diventano audiofilm costituiscono un patrimonio culturale che i non vedenti possono fruire appieno, grazie alla voce narrante che descrive le scene prive di dialogo: per questo la Cineteca Audio si è impegnata a proporre ai ciechi italiani un numero elevato di generi cinematografici. Grazie ad una accurata preparazione dei testi che descrivono le scene, anche i film con sceneggiature complesse possono essere fruiti appieno dai non vedenti.");
        } else if (textTitle.equals("realta_unica")) {
            obj.put("title", "La Cineteca Audio: realtà unica in Italia");
            obj.put("descr_image", "Cartina dell'italia con evidenziata la provincia autonoma di Trento");
            obj.put("image", "img_realta_unica");
            obj.put("text", "Diverse e meritevoli sono le organizzazioni che sul territorio nazionale si occupano di realizzare audiolibri, senza però occuparsi di cinematografia accessibile ai disabili visivi. Per questo la Senza Barriere ONLUS nel 2004 ha realizzato la prima e unica Cineteca Audio per i Ciechi Italiani in ambito nazionale.");
        } else if (textTitle.equals("opere_in_prestito")) {
            obj.put("title", "Le opere in prestito");
            obj.put("descr_image", "Non vedente in ascolto di un audiofilm");
            obj.put("image", "img_opere_in_prestito");
            obj.put("text", "I non vedenti ogni anno possono richiedere alla Senza Barriere ONLUS l'audiocatalogo della Cineteca Audio per i Ciechi Italiani, oppure consultarlo sul sito www.cineteca-audio.example o scaricare gratuitamente da Apple Store, Play Store o    Google Play la app Cineaudioteca. Le categorie delle opere presenti sull'audiocatalogo sono: audiofilm, audiofilm per bambini e ragazzi, audiodocumentari, serie TV audio, classici e fiction audio, teatro in voce, audiofilm erotici e Audioteca delle Alpi.");
        } else if (textTitle.equals("contatti")) {
            obj.put("title", "Contatti");
            // From contatti through orari the pages are text-only: image is the empty string and
            // descr_image is not set. A caller must test for an empty image before looking it up,
            // and getString("descr_image") here would throw JSONException.
            obj.put("image", "");
            // The text embeds \n line breaks, with doubled \n forming blank lines between blocks.
            // A view displaying it must keep newlines for this layout to survive.
            obj.put("text", "I giorni e orari di apertura del servizio informazioni e prestiti della Cineteca audio per i ciechi italiani sono:\n Il lunedì, il mercoledì e il venerdì dalle ore 14 alle ore 17:30.\n\nTelefono: 0400 00 00 01 o 300 00 00 001.\n\nPer info: info@cineteca-audio.example\n\nResponsabile comunicazione: Marco Bianchi 3000000002.");
        } else if (textTitle.equals("regolamento")) {
            obj.put("title", "Regolamento 2022");
            obj.put("image", "");
            // The whole numbered rule list is one literal. Each item starts after \n with a
            // leading space, and the numbers are part of the text, so inserting or removing a rule
            // means renumbering the following items by hand.
            obj.put("text", " 1. La Cineteca Audio per i Ciechi Italiani è un’attività senza fini di lucro della Senza Barriere ONLUS Cooperativa sociale, con sede in località Esempio 1 a Valfiorita, in provincia di Trento, ed è ad uso esclusivo dei ciechi ai sensi della Legge sulla tutela del diritto d’autore numero 633 del 22 aprile 1941, aggiornata dal Decreto Legislativo numero 68 del 9 aprile 2003.\n 2. I disabili visivi che intendano iscriversi alla Cineteca audio per i ciechi italiani, usufruire dell’ascolto online di 36 opere audiodescritte (con la possibilità di incrementare il numero delle opere), e ricevere l’audiorivista bimestrale “Voci Senza Barriere: il cinema ad occhi chiusi”, devono versare annualmente un libero contributo a sostegno dei costi per la produzione delle audiodescrizioni e dei servizi ad essa collegati.\n 3. L’iscrizione annuale ha validità solamente se il disabile visivo, sotto la propria responsabilità (o di un genitore se minore), compila in tutte le sue parti l’apposito modulo presente nel sito accessibile www.cineteca-audio.example al link “Come iscriversi”, allegando copia del documento d’identità. La dichiarazione firmata (per il minore da un genitore) va inviata una sola volta all’indirizzo email: info@cineteca-audio.example, salvo segnalare tempestivamente eventuali variazioni dei dati contenuti.\n 4. L’iscrizione ha validità annuale. L’ascolto online delle opere audiodescritte ed i servizi collegati verranno attivati attraverso l’invio di una password personale e termineranno il 31 dicembre di ogni anno d’iscrizione. Il disabile visivo può iscriversi più volte durante tutto l’arco dell’anno, ferma restante la data di scadenza sopra indicata.\n 5. L’iscritto dovrà inserire una sola volta la password, valida per un solo dispositivo, per ascoltare le opere audiodescritte. Sarà il sistema informatico ad attivare automaticamente la password per le iscrizioni successive.\n 6. Il versamento del libero contributo può essere eseguito tramite bollettino di conto corrente postale, bonifico bancario o pagamento elettronico Satispay. I dati per il versamento sono presenti:\n - Nel sito accessibile www.cineteca-audio.example al link “Come iscriversi”;\n - Nella app Cineaudioteca per iOS e Android;\n - Sul catalogo in nero inviato solo su richiesta;\n 7. Il disabile visivo che intenda usufruire dei servizi della Cineteca audio deve disporre di un personal computer, o smartphone, o tablet per iOS o Android, o dispositivi Audiologic, oppure del dispositivo “Cineplay” realizzato dalla Senza Barriere ONLUS per i disabili visivi non informatizzati.\n 8. Il sistema che gestisce l’ascolto online delle opere audiodescritte non permette ai privi della vista minorenni di selezionare opere vietate.\n 9. Al verificarsi di eventuali comportamenti oggettivamente scorretti dell’iscritto, la Senza Barriere ONLUS interromperà i servizi erogati. L’interruzione sarà comunicata tramite email.\n 10. È fatto divieto di eseguire duplicazioni, emissioni radiofoniche, sul web o in qualsiasi altra modalità, delle opere audiodescritte presenti nel catalogo della Cineteca audio. La Senza Barriere ONLUS si riserva di segnalare presso l’autorità competente quanti facciano un utilizzo improprio delle opere audiodescritte.");
        } else if (textTitle.equals("servizio_comunico")) {
            obj.put("title", "Servizio comunico 2022");
            obj.put("image", "");
            // A single paragraph with no line breaks, unlike the neighbouring pages; any wrapping
            // is left to the view.
            obj.put("text", "Il servizio Comunico è riservato agli iscritti alla Cineteca audio per i ciechi italiani. Permette di ricevere tramite app, email o SMS informazioni in tempo reale sulle opere audiodescritte ed i relativi servizi ad esse collegati. Ogni iscritto può comunicare se desidera ricevere le informazioni sull’indirizzo di posta elettronica o tramite SMS.");
        } else if (textTitle.equals("iscrizione")) {
            obj.put("title", "Iscrizione 2022 con libero contributo");
            obj.put("image", "");
            // Payment instructions sit inside the text itself; the returned object has no separate
            // fields for them, so callers can only display the block as a whole.
            obj.put("text", "Per iscriversi annualmente alla Cineteca audio per i ciechi italiani, il disabile visivo dovrà versare un libero contributo a sostegno dei costi per la produzione delle audiodescrizioni e dei servizi ad essa collegati. Le modalità sono:\n\nBollettino di conto corrente postale: \nNumero del bollettino di conto corrente postale: 00 00 00 00.\nIntestato a: Senza Barriere ONLUS Cooperativa Sociale.\nCausale: Libero contributo iscrizione 2022 Cineaudioteca.\n\nBonifico bancario: \nIBAN: IT00. X00000. 00000. 0000. 00000000.\nIntestato a: Senza Barriere ONLUS Cooperativa Sociale.\nCausale: Libero contributo iscrizione 2022 Cineaudioteca.\n\nSatispay:\nRicerca: Cineaudioteca non vedenti.\n\nPer gli iscritti che, dopo il versamento del libero contributo, volessero attivare fin da subito i servizi della Cineteca audio, si consiglia di inviare la ricevuta dell’avvenuto versamento all’indirizzo di posta elettronica: info@cineteca-audio.example.");
        } else if (textTitle.equals("moduli")) {
            obj.put("title", "Moduli d'iscrizione");
            obj.put("image", "");
            obj.put("text", "Per iscriversi alla Cineteca audio per i ciechi italiani è necessario compilare ed inviare i moduli d'iscrizione presenti nel sito: www.cineteca-audio.example al link come iscriversi.");
        } else if (textTitle.equals("trasparenza")) {
            // The page for the last home button; like the other text-only pages it sets an empty
            // image and no descr_image.
            obj.put("title", "Trasparenza");
            obj.put("image", "");
            obj.put("text", "La Senza Barriere ONLUS Cooperativa Sociale, per svolgere l’attività della Cineteca audio per i ciechi italiani, utilizza risorse economiche pubbliche e private. Per questo è indispensabile la massima trasparenza operativa, che viene periodicamente certificata dalle revisioni fiscali e finanziarie eseguite dagli organi istituzionali competenti. Ma la Senza Barriere ONLUS ha istituito anche “porte aperte alla trasparenza”, dove ogni primo mercoledì del mese i privati cittadini possono visitare i laboratori multimediali e verificare l’operatività amministrativa della Senza Barriere ONLUS.");
        } else if (textTitle.equals("orari")) {
            obj.put("title", "Orari di apertura");
            obj.put("image", "");
            // Opening hours and phone details here overlap with the contatti text above. They are
            // separate literals, so an update to either must be copied to the other to keep both
            // pages consistent.
            obj.put("text", "I giorni e orari di apertura del servizio informazioni della Cineteca audio per i ciechi italiani sono:\nIl lunedì, il mercoledì e il venerdì dalle ore 14 alle ore 17:30.\n\nPrefestivi, festivi e agosto chiuso.\n\nTelefono: 0400 00 00 01 \nFax: 0400 00 00 02\nEmail: info@cineteca-audio.example");
        } else if (textTitle.equals("destini_introduzione")) {
            // From here on every key has the destini_ prefix, a non-empty image and a descr_image.
            // The thirteen keys match the thirteen chapter buttons of the destini_incrociati
            // submenu one for one.
            obj.put("title", "Introduzione");
            obj.put("descr_image", "Logo Senza Barriere ONLUS.");
            obj.put("image", "img_destini_introduzione");
            obj.put("text", "La Senza Barriere ONLUS Cooperativa Sociale, con l’attività della Cineteca audio per i ciechi italiani, ha permesso per la prima volta ai bambini e agli adulti privi della vista l’accesso all’arte cinematografica. Ma come è nata questa opportunità per molti disabili visivi di \"vedere\" i film?");
        } else if (textTitle.equals("destini_visione")) {
            obj.put("title", "La \"visione\" cieca di un film");
            obj.put("descr_image", "Locandina del film La vita è bella.");
            obj.put("image", "img_destini_visione");
            // These chapter texts are single Java literals with \n paragraph breaks and escaped
            // quotes. A class-file string constant is limited to 65535 bytes of modified UTF-8,
            // where accented and typographic characters take two or three bytes each, so growing
            // one text far enough stops compilation.
            obj.put("text", "Tutto ebbe inizio in Trentino, ai piedi della catena montuosa del Lagorai, nella sala cinematografica del paese di Castello Tesino. In una fredda serata di fine inverno del 1998, al cinema della piccola comunità veniva proiettato il film La vita è bella con Roberto Benigni, evento particolarmente sentito nel borgo montano. In una casa del centro storico Ilaria, insegnante di lettere delle superiori ed appassionata di teatro e cinema, cercava di coinvolgere il marito Marco rimasto cieco in gioventù, per condividere la serata. Ma oggi cosa si ricorda Marco?\nSicuramente l’entusiasmo di Ilaria per l’evento cinematografico, ma anche il mio desiderio di starmene a casa. Ho cercato in tutti i modi di assopire in mia moglie il suo adrenalinico entusiasmo. Visto che non mi riusciva, le dissi per l’ennesima volta che il luogo meno adatto per un cieco è una sala cinematografica. Lei spense per un attimo il suo sorriso e disse: “È da quindici anni che sono i tuoi occhi, perché non usarli per descriverti le scene prive di dialogo nel film?”. La mia risposta, fu il silenzio rassegnato di chi doveva partecipare per alcune ore ad un evento visivo, in contrapposizione alla mia condizione di privo della vista.\nAll’ingresso del cinema si ebbe subito la certezza del successo dell’iniziativa. Il solo pensiero di sedermi davanti ad un grande schermo senza vedere nulla e fissarlo come gli altri spettatori mi alimentava un sorriso dolce-amaro. A distogliermi da questo mio stato intervenne la ricerca affannosa tra la gente di due posti a sedere uno a fianco all’altro. Trovate ed immersi in due comode poltroncine, avvolti dal brusio assordante della gente in attesa dell’inizio del film, Ilaria per l’ennesima volta iniziò un monologo per introdurmi alla conoscenza dell’arte cinematografica. Non feci in tempo a ripetere la mia incompatibilità, le luci si spensero e la sala sprofondò in un religioso silenzio.\nL’incipit fuori campo e le note iniziali della colonna sonora de La vita è bella attirarono la mia attenzione, ma per comprendere cosa stesse succedendo nel film,intervenne Ilaria, che iniziò una descrizione alla quale ne segui una seconda e poi una terza; fino a quando alle nostre spalle una voce roboante e decisa coprì il sonoro dell’opera esclamando: \n“Signori, non ho mica pagato il biglietto per venire ad ascoltare la radiocronaca del film!”.\nCapii subito che Ilaria stava per intervenire, ma la mia mano strinse il suo polso e l’unica frase che uscì dalle mie labbra fu:\n“Ci scusi signore, Lei ha ragione”. \nDissi sottovoce a mia moglie: “Lascia perdere, cerco di seguire il film da solo”. Un forte disagio per l’accaduto si impadronì di me. L’unico desiderio era di uscire dalla sala, ma non lo feci per rispetto ad Ilaria. Mentre le immagini del film si succedevano, per la prima volta non cercavo di dare forma alla storia, ma la mia mente iniziò a catturare ed immagazzinare dialoghi, rumori, silenzi, colonne sonore del film, come se dovesse comporre un puzzle. In quel gioco ad incastro mancavano però i fotogrammi: volti, espressioni, costumi, ambientazioni, colori, tutti ingredienti che amalgamati tra loro, determinano la comprensione e il valore dell’opera cinematografica. Questo mio articolato tentativo di dare forma a quanto non vedevo, fu interrotto dall’applauso scrosciante e interminabile del pubblico.\nAll’esterno del cinema mi trovai coinvolto in un capannello di persone, dove i commenti al film si succedevano. Non so cosa dissero, perché il mio pensiero volò al tempo della fanciullezza, quando la domenica si andava al cinema dell’oratorio. Una riflessione mi venne spontanea: i percorsi didattici nelle scuole italiane prevedono anche la visione di film, opportunità che esclude gli studenti privi della vista. Come si può eliminare questa barriera culturale, rendendo accessibili le opere cinematografiche? La domanda mi accompagnò ossessivamente per tutta la notte. ");
        } else if (textTitle.equals("destini_risposte")) {
            obj.put("title", "Alla ricerca delle risposte");
            obj.put("descr_image", "Occhio con all’interno un orecchio.");
            obj.put("image", "img_destini_risposte");
            obj.put("text", "Il mattino l’attività frenetica di socio volontario della Senza Barriere ONLUS anestetizzò il quesito; quesito che però si ripresentò puntuale la notte successiva, in tutta la sua pienezza.\nMi girai e rigirai nel letto più volte, fino a quando fissai metaforicamente il soffitto, che divenne uno schermo cinematografico dove la mia mente iniziò a proiettare dialoghi, rumori, silenzi e musiche immagazzinati nella proiezione de La vita è bella. La mia attenzione si soffermò sui silenzi del film, protagonisti diretti della parziale o totale incomprensione dell’opera cinematografica da parte dei ciechi. \nIl mattino dopo, a colazione, Ilaria ascoltò attentamente la mia riflessione notturna. Disse: “Troppo scontata! Se vuoi, questa sera ci mettiamo seduti comodi sul divano, telecomando in mano, e analizziamo fotogramma dopo fotogramma un film”.\nVenne il dopocena. La prima domanda: “Quale film?”. Ilaria passò in rassegna i molti titoli disponibili e la scelta cadde su Innamorarsi, regia di Ulu Grosbard, con Meryl Streep e Robert De Niro. Inserita la VHS nel videoregistratore, Ilaria si munì di bloc-notes e penna e premette il tasto play. Per me non iniziava un film, ma la risposta alla domanda entratami in testa pochi giorni prima. Guardammo e riguardammo l’opera cinematografica. Ad ogni visione, invece di trovare la risposta alla domanda, aumentavano i quesiti su come si potesse rendere accessibile ai ciechi un prodotto nato per essere visto. Se per la stesura dei testi descrittivi delle scene prive di dialogo nel film era sufficiente la competenza professionale di Ilaria, la difficoltà si manifestava su come intervenire tecnicamente senza modificare l’opera filmica.\nLe numerose domande della serata vennero trasferite nella sede della Senza Barriere ONLUS ai soci anche non vedenti, i quali mi chiesero di sviluppare un progetto in grado di trovare le risposte al quesito: un film può essere seguito integralmente dai ciechi?\nLa risposta venne nel 1999, quando l’amico Stefano Neri prese in gestione una sala cinematografica, dove cercavo senza l’aiuto di nessuno di seguire le storie proiettate sul grande schermo. Voci, suoni e silenzi dei film dei generi drammatico, commedia, azione, thriller, fantastico, animazione, fantascienza si succedevano, trasmettendomi il più delle volte una sensazione di sconforto, per non essere riuscito a seguire e comprendere integralmente molte delle storie proiettate. Una delusione subito sostituita da un incomprensibile interesse per l’arte cinematografica, per nulla attinente alla mia condizione di cieco.\nDalla proiezione de La vita è bella di quel fine inverno del 1998, per diversi anni mi trovai in un percorso solitario a “visionare” decine di film, arrivando alla conclusione che solo l’inserimento di una voce fuori campo nella descrizione delle scene prive di dialogo avrebbe potuto rendere comprensibili le storie dei film ai ciechi. Ma da dove iniziare?");
        } else if (textTitle.equals("destini_questionari")) {
            obj.put("title", "I questionari rispondono");
            obj.put("descr_image", "Schermo tv.");
            obj.put("image", "img_destini_questionari");
            obj.put("text", "Il confronto con Elena Russo, socia non vedente della Senza Barriere ONLUS, fu fonte d’ispirazione per la stesura di un questionario, successivamente inviato nel 2001 ad un campione di duemila disabili visivi sparsi su tutto il territorio nazionale. Oltre ai dati anagrafici conteneva in sintesi le seguenti domande: Sei cieco/a dalla nascita? - Se successiva a quale età? - Segui i film alla TV? - Quanti alla settimana? - I film alla TV li segui da solo o in compagnia di un vedente? - Il vedente ti descrive le scene prive di dialogo nel film? - Quanto è determinante il vedente per farti comprendere a pieno la storia del film? - Da solo, in TV, in che percentuale riesci a seguire le storie rappresentate nei film? - Vai al cinema? - Quante volte al mese? - Acquisti film su DVD o VHS? - Segui i film su VHS o DVD? - Indica almeno tre nomi di attori del cinema - Indica almeno due nomi di doppiatori italiani - Indica almeno due generi cinematografici preferiti - Vorresti ricevere a casa in prestito film dove una voce descrive le scene prive di dialogo? - Conosci in Italia organizzazioni che realizzano film audiodescritti? - Se vuoi aggiungi considerazioni e consigli.\nSu 2000 questionari inviati 1358 vennero compilati e consegnati. Altri 558, per l’impossibilità dei ciechi di compilarli, vennero completati telefonicamente.\nLa prima analisi delle risposte portò una chiara indicazione: il 99% del campione seguiva i film alla TV, riuscendo a comprendere la storia esclusivamente se la sceneggiatura era lineare, con pochi personaggi abbinati a dialoghi serrati. L’aspetto più frustrante per i ciechi che seguivano da soli i film era la parte conclusiva delle opere, quando i dialoghi dei protagonisti risultavano assenti, rendendo incomprensibile il finale del film. Altri invece avevano al loro fianco vedenti, che descrivevano le scene prive di dialogo, ma il più delle volte la descrizione era fuori sincro e si sormontava ai dialoghi successivi, determinando una confusione narrativa nei ciechi. Analizzate le risposte dei questionari, il risultato era prevedibile: la quasi assoluta mancanza della cultura cinematografica nei disabili visivi. Tutti però esprimevano il desiderio di sperimentare per la prima volta l’ascolto di film dove una voce fuori campo descrivesse le scene prive di dialogo. Era giunto il momento per lo staff della Senza Barriere ONLUS di iniziare la sperimentazione. ");
        } else if (textTitle.equals("destini_sperimentazione")) {
            obj.put("title", "La sperimentazione audiodescrittiva in un film");
            obj.put("descr_image", "Locandina del film innamorarsi.");
            obj.put("image", "img_destini_sperimentazione");
            obj.put("text", "L’occasione di produrre il film audiodescritto venne nel corso del 2002, nella nuova sede della Senza Barriere ONLUS, dove venivano già prodotte le audioriviste per i ciechi italiani. Ma da dove partire per dare concretezza al desiderio espresso dai non vedenti nel questionario? La risposta venne dai soci volontari della Senza Barriere ONLUS, tra i quali Ilaria Ferri (per il testo descrittivo del film Innamorarsi), Luigi Greco (voce narrante), Matteo Villa (tecnico montaggio audio-video) e Elena Russo (non vedente per il test d’ascolto) oltre ad altri collaboratori. Iniziava dunque, in un ambiente adrenalinico, il lavoro sperimentale di un gruppo di volontari per realizzare senza risorse economiche il primo film audiodescritto.\nIl mattino del 18 ottobre 2002, in una giornata dove i colori dell’autunno delineavano il profilo della catena montuosa del Lagorai, nello studio di registrazione della Senza Barriere ONLUS tutto era pronto. Nei presenti traspariva la speranza di aprire anche ai ciechi italiani, attraverso la produzione sperimentale del primo film audiodescritto, le porte della cultura cinematografica.\nIl tempo nello studio di registrazione passava, ma la concentrazione nei presenti dava un valore effimero alle lancette dell’orologio. Le immagini, le voci, i suoni e le scene prive di dialogo, quest’ultime descritte dalla voce narrante, si amalgamavano lentamente tra loro. Dopo oltre dodici ore di lavoro ininterrotto, sui monitor video apparvero i titoli di coda del film. Sui volti dell’intero staff la tensione accumulata lasciò spazio ad un sorriso liberatorio. Il primo film audiodescritto, pronto ad entrare nelle case dei privi della vista italiani, era ultimato! L’adrenalina, che fino a quel momento aveva sostenuto tutti, lasciò il posto alla stanchezza, compagna per me ed Ilaria di una notte insonne, nella quale affiorarono entusiasmo, dubbi e perplessità, ma soprattutto la paura di aver dato vita ad un’opera audiodescritta non all’altezza delle aspettative dei ciechi italiani. Il silenzio della notte anestetizzò i pensieri e il sonno prese il sopravvento.\nIl giorno dopo, nello studio di registrazione, chiesi al tecnico di darmi il film audiodescritto. Lui rispose: “Lo vuoi su supporto DVD o VHS?”. A queste parole, un’esclamazione affiorò repentina alle mie labbra: “È vero! Non ci avevo pensato”. Le mie mani si misero subito alla ricerca frenetica di un telefono; le dita digitarono nervosamente il numero di Elena. Dopo qualche squillo, la sua voce dolce e pacata ebbe su di me un effetto rilassante: “Scusa Elena, il film audiodescritto lo vuoi su DVD o VHS?”. Un breve silenzio riflessivo accompagnò la risposta: “Non ho questo tipo di lettori”.\nLe sue parole mi diedero lo spunto per pormi una domanda importantissima: i ciechi dispongono in casa di un lettore VHS o DVD? Il quesito lo girai telefonicamente a un centinaio di disabili visivi sparsi equamente su tutto il territorio nazionale. Il risultato fu categorico: pochi possedevano riproduttori video e l’utilizzo veniva eseguito da vedenti. Quello che non mancava nelle abitazioni dei privi della vista, erano i lettori di audiocassette e CD. Scartata l’ipotesi di trasferire il film audiodescritto su supporto video, venne meno anche l’obsoleta audiocassetta. L’opera sarebbe stata trasferita su CD e utilizzata esclusivamente dai disabili visivi, nel rispetto del diritto d’autore. Ascoltai e riascoltai più volte il risultato del lavoro eseguito dal team della Senza Barriere ONLUS, che aveva dato vita alla speranza per molti ciechi di poter emozionarsi nell’ascolto di film, grazie all’utilizzo della tecnica audiodescrittiva. Il continuo e compulsivo ascolto dell’opera mi trasmetteva contrastanti stati d’animo, per come Elena e il campione di privi della vista avrebbero reagito al test audio. Misi tra le mani di Elena il CD e le dissi:\n“Eccoti il primo audiofilm”.\nLei rispose: “Audiofilm?”.\n“Audiofilm. Bello, non ti pare? Termine appena coniato!”.\nLa distribuzione dell’audiofilm Innamorarsi coinvolse un centinaio di ciechi sparsi sul territorio italiano. In attesa del risultato del test, cercavo di capire da non vedente quali fossero le criticità della prima audiodescrizione realizzata. \nMolti dubbi affiorarono in me, ma avevo anche una consapevolezza: se in futuro avessimo prodotto molte opere filmiche, la stesura dei testi descrittivi e la tecnica di montaggio audio sarebbero con l’esperienza migliorate. D’altra parte non esistevano linee guida sull’audiodescrizione di opere cinematografiche in Europa. Avevamo dunque l’onere e l’onore di essere i primi ad esplorare questa nuova frontiera della comunicazione accessibile. Nei mesi successivi un turbinio di complimenti, commenti e soluzioni aggiuntive vennero dai ciechi che effettuarono il test d’ascolto. Entusiasmo condensato in un’unica richiesta:\n“Ora però fateci vedere il mondo del cinema”. ");
        } else if (textTitle.equals("destini_cineteca")) {
            obj.put("title", "Cineteca audio per i ciechi italiani");
            obj.put("descr_image", "Videocassetta VHS.");
            obj.put("image", "img_destini_cineteca");
            obj.put("text", "Al risultato positivo ottenuto dal test seguì nel gennaio del 2003 un’importante riunione dei soci della Senza Barriere ONLUS. Introdussi l’incontro ripetendo la breve ma significativa frase dei ciechi: \n“Ora però fateci vedere il mondo del cinema.”\nA quest’affermazione seguì la presentazione del progetto per la produzione di almeno 48 audiofilm nel biennio 2003-2004. Produrre un numero così elevato di opere filmiche audiodescritte prevedeva da parte della Senza Barriere ONLUS un impegno strutturale, umano, tecnico ed economico notevole. La preoccupazione della Cooperativa si focalizzava anche sul fatto di dar vita ad un’iniziativa pionieristica, della quale nessuno poteva prevedere se avrebbe coinvolto ed entusiasmato il mondo della disabilità visiva nazionale. \nRisposi alle preoccupazioni economiche, particolarmente sentite, illustrando i costi che la Senza Barriere ONLUS avrebbe dovuto sostenere, nei due primi anni di produzione e di prestito degli audiofilm. Nello specifico, per abbattere i costi di lavorazione si sarebbero utilizzati studenti universitari in ambito umanistico per la stesura dei testi descrittivi e speaker non professionisti per la narrazione. Solo successivamente, se l’iniziativa avesse avuto il consenso dei privi della vista italiani, si sarebbe proceduto a ricercare finanziamenti adeguati a sostenere una più cospicua produzione di audiofilm, utilizzando descrittori, narratori e tecnici professionisti. \nApprovato dal comparto amministrativo della Senza Barriere il progetto economico, mi fu dato l’incarico di procedere. In quella sede come prima cosa si doveva dare un nome all’iniziativa e per questo furono poste le seguenti domande: \nCosa si stava realizzando? I film audiodescritti su quale supporto sarebbero stati dati in prestito? Chi sarebbero stati i fruitori? Il servizio quale territorio avrebbe coperto? La risposta fu univoca: \n“Cineteca audio per i ciechi italiani!”. \nRimasto solo dopo la riunione, entusiasmo e preoccupazione per l’incarico ricevuto si mescolarono, fino a quando il mio pensiero volò ancora una volta alla serata di fine inverno del 1998, quando ritenevo l’arte cinematografica prerogativa dei soli vedenti; una convinzione non rimossa del tutto. Per questo avevo accettato l’incarico, per dimostrare ai ciechi italiani e a me stesso che i film ci possono emozionare anche se siamo privi della vista. Dopo questo breve flashback prese il sopravvento la realtà, dove la Cineteca audio per i ciechi italiani era un contenitore vuoto da riempire di contenuti inediti.");
        } else if (textTitle.equals("destini_primi_film")) {
            obj.put("title", "I primi 48 film autoprodotti");
            obj.put("descr_image", "Pellicola cinematografica.");
            obj.put("image", "img_destini_primi_film");
            obj.put("text", "La prima difficoltà da affrontare fu quella di conciliare il budget disponibile con i costi da sostenere per la produzione delle prime 48 opere. La ricerca su tutto il territorio nazionale di percorsi formativi finalizzati all’audiodescrizione, e la scoperta della assoluta mancanza di riferimenti in questo specifico settore, mi preoccupavano, ma l’entusiasmo dello staff della Senza Barriere ONLUS nell’affrontare un percorso pionieristico nell’audiodescrizione, mi coinvolgeva.\nCompletato il team composto da non vedenti, descrittori, narratori, tecnici al montaggio audio-video e collaboratori a vario titolo, l’attenzione si concentrò su quali fossero i film da scegliere. Elena e Ilaria analizzarono molte opere, ma la mancanza di linee guida e di esperienza nella valutazione dei film da audiodescrivere portò alla stesura di un elenco di opere legato soprattutto al successo cinematografico. \nAlla mancanza di esperienza nella scelta dei film si affiancava l’utilizzo di descrittori, narratori non professionisti e tecnologie analogiche. La paura di mancare l’obbiettivo si impadronì di me, ma di questa preoccupazione non feci parola con lo staff per non affievolire il loro entusiasmo.\nNei primi giorni del gennaio del 2004 (e successivamente anche nel 2005) il servizio prestiti della Cineteca audio per i ciechi italiani iniziò ad inviare, nelle abitazioni dei privi della vista da Trento a Palermo, le prime opere cinematografiche audiodescritte su CD. Tutto lo staff che aveva lavorato nei due anni precedenti vedeva finalmente il risultato del proprio impegno; soddisfazione alimentata ulteriormente dalle continue richieste di prestiti. Malgrado il successo dell’iniziativa, il turbamento per aver prodotto film audiodescritti di opere così importanti senza nessuna esperienza non mi abbandonava mai. Più ascoltavo queste icone del cinema nazionale ed internazionale audiodescritte, più mi rendevo conto della necessità di coinvolgere i ciechi nel compilare un nuovo questionario, finalizzato a comprendere se le descrizioni delle scene prive di dialogo nei film permettessero di seguire integralmente le opere.\nNel corso del 2005 arrivarono le risposte al questionario ed i ciechi promossero il lavoro svolto. Questa valutazione lusingava chi nello staff era vedente ma Elena ed io, protagonisti diretti della cecità, ritenevamo la produzione troppo amatoriale in rapporto alle voci e ai suoni dei film. Il successo sperimentale dei primi due anni nella produzione e prestito degli audiofilm determinò, anche alla luce delle indicazioni e richieste da parte dei privi della vista italiani, la consapevolezza di essere sulla strada giusta, ma si doveva aumentare assolutamente la qualità descrittiva, narrativa e tecnica. Le risorse economiche avrebbero determinato la professionalità produttiva, operando anche il rifacimento delle opere autoprodotte; condizioni indispensabili per dare, nel corso degli anni, una struttura solida ed autorevole alla Cineteca audio.");
        } else if (textTitle.equals("destini_produzione")) {
            obj.put("title", "La produzione professionale degli audiofilm");
            obj.put("descr_image", "Console multimediale.");
            obj.put("image", "img_destini_produzione");
            // One of the longest literals in the class; it is the most exposed to the
            // single-constant size limit if more text is appended to it.
            obj.put("text", "Per arrivare a disporre di finanziamenti adeguati era necessario far conoscere ai vedenti, nello specifico ai funzionari preposti alla valutazione e assegnazione di contributi pubblici, cosa fossero gli audiofilm. Delegare il futuro della Cineteca audio al solo invio della documentazione scritta presumeva nei riceventi la conoscenza dell’attività proposta e non era così! Mi trovai ad analizzare gli aspetti comunicativi in grado di far comprendere, alle istituzioni pubbliche, quanto fosse importante per i disabili visivi italiani accedere per la prima volta alla cultura cinematografica, anche alla luce dei risultati già ottenuti.\nPassai giorni e giorni a pensare come dimostrare ai funzionari e in genere ai vedenti come un film, nato per chi aveva il dono della vista, grazie alla creatività dell’essere umano e alle tecnologie potesse essere seguito anche dai disabili visivi. La risposta venne mentre in studio di registrazione il narratore, leggendo i titoli di testa di un film, disse: “Sceneggiatura di…”. A quel ruolo m’illuminai. Rivolgendomi al tecnico: “Ecco! Per far comprendere ai vedenti l’attività della Cineteca audio è necessario realizzare un video che riproduca la filiera lavorativa dal film fino all’audiofilm”.\nNon persi tempo. Coinvolsi Ilaria ed iniziò una collaborazione che in pochi giorni si concretizzò in una specifica sceneggiatura. Il risultato finale fu un video della durata di sei minuti, nel quale erano riposte le speranze di far conoscere alla politica nazionale e locale ed ai funzionari pubblici l’attività della Cineteca audio per i ciechi italiani.\nVenne il giorno della verità! Documentazione illustrativa nella mano destra e computer nella sinistra, mi presentai affiancato da alcuni soci della Senza Barriere ONLUS all’importante appuntamento per il futuro della Cineteca audio. Fummo accolti cordialmente dai funzionari del Ministero per i beni culturali. L’importanza dell’incontro aumentò la mia frequenza cardiaca, alimentando per l’ennesima volta il ricordo del fine inverno del 1998 nella sala cinematografica, alle prese con la cieca visione del film La vita è bella. Ritornato subito alla realtà, mi resi conto dei pochi minuti a disposizione per illustrare l’attività della Cineteca audio e della necessità che il Ministero la sostenesse concretamente.\nPosata sul tavolo la documentazione illustrativa, presi il computer portatile e accordatomi il permesso, sullo schermo iniziò a scorrere il video della filiera lavorativa per la realizzazione e prestito di un audiofilm. Mentre i funzionari seguivano il video feci un respiro profondo per soffocare l’ansia, alimentata dalla consapevolezza che in pochi minuti si sarebbe decretata la vita o la morte della Cineteca audio. Alla fine del filmato illustrativo, nel più assoluto silenzio i funzionari presero in mano la documentazione. Dopo qualche minuto l’attesa fu rotta da un: “Vi faremo sapere”. Le successive strette di mano decretarono la fine dell’in-contro. Usciti da quell’ufficio austero, il rumore dei nostri passi ci accompagnò per qualche centinaia di metri, fino a quando esclamai: “Speriamo bene!”.\nSuccessivamente la stessa situazione la vivemmo con l’organo politico e amministrativo della Provincia Autonoma di Trento. In quest’ultimo caso oltre all’aspetto sociale legato ai disabili visivi locali, fu evidenziato l’orgoglio trentino di aver dato vita in Valsugana all’unica Cineteca italiana finalizzata alla produzione di audiofilm per i privi della vista. \nMentre la produzione di audiofilm proseguiva e la richiesta dei disabili visivi da nord a sud dello stivale aumentava, la mancata comunicazione istituzionale del sostegno economico, preoccupava non poco il comparto amministrativo e lo staff della Senza Barriere ONLUS, visto che il contributo economico dei privi della vista era assolutamente insufficiente per coprire i costi di produzione e prestito degli audiofilm. In una bella giornata di sole, entrato come sempre in sede, fui travolto dai mille abbracci dell’intero team della Senza Barriere ONLUS. Ripresomi dalla sorpresa riuscii a spiccicare: “Cosa succede ragazzi?”. La risposta fu corale: “Finalmente! Le domande per l’assegnazione dei contributi per l’attività e l’acquisto delle attrezzature tecniche digitali della Cineteca audio sono state accolte!”. A quella bella notizia chiesi la parola e il brusio si trasformò in un silenzio interrogativo:\n“Finalmente la Cineteca audio riceve dei contributi pubblici. Questa opportunità, ragazzi, deve concretizzarsi nell’aumentare la produzione e la qualità delle opere su CD audio. Se fino a questo momento realizzavamo audiofilm utilizzando descrittori e narratori non all’altezza delle voci degli attori e doppiatori presenti nei film, ora i contributi economici ci permettono, con oculata parsimonia, di ricercare e formare descrittori, narratori e tecnici audio-video, oltre a permetterci di passare dalle apparecchiature analogiche a quelle digitali”. \nPartì la selezione dei descrittori, arrivando a formare in specifici generi cinematografici: Chiara Rinaldi, Laura Moretti, Enrico Lombardi, Valeria Barbieri e Davide Marini, quest’ultimo il professionista che ha realizzato il maggior numero di descrizioni di film per disabili visivi in Italia.\nAnche le voci delegate alla narrazione delle scene prive di dialogo nei film furono selezionate e formate in maniera specifica: Nicola Testa, Alberto Serra, Andrea Pietro Galli, Simone Fontana, Franco Mariani e Silvia Gentile.\nLa formazione coinvolse anche i tecnici (Matteo Villa, Emilio Ferrara e Tommaso Bruno), l’addetta al servizio prestiti degli audiofilm (Sara Conti), alla quale per la sua disabilità motoria fu adeguata la postazione di lavoro; Elena Russo, non vedente addetta al test d’ascolto; Ilaria Ferri, coordinatrice; la bambina Martina Rizzo e Giulia Caruso, prive della vista e testimonial nei video, depliant e media della campagna promozionale della Cineteca audio; Massimo Leone, responsabile dei sistemi informatici e per finire il comparto amministrativo della Senza Barriere ONLUS, con Riccardo Bianchi ed altre figure operative che si sono succedute negli anni. \nRisorse umane, queste, che hanno contribuito all’aumento della qualità descrittiva, narrativa e tecnica, arrivando a detta dei privi della vista italiani al livello delle voci degli attori e doppiatori dei film.");
        } else if (textTitle.equals("destini_linee_guida")) {
            obj.put("title", "Le linee guida italiane ed europee sull'audiodescrizione");
            obj.put("descr_image", "Grafico Logo ADLAB.");
            obj.put("image", "img_destini_linee_guida");
            obj.put("text", "La macchina professionalmente qualificata della Cineteca audio si mise in moto, operando la stesura del primo Manuale con DVD dell’audiodescrittore dove, grazie all’esperienza acquisita, si tracciarono le linee guida italiane sull’audiodescrizione delle immagini prive di dialogo nei film. Una pubblicazione che permise alla Senza Barriere ONLUS di aumentare la qualità delle audiodescrizioni e diventare partner europea dell’Università di Trieste, dell’Università College Artesis di Antwerp (Belgio), della televisione fiamminga Vlaamse Radio en Televisie di Bruxelles (Belgio), della televisione bavarese Bayerischer Rundfunk di Mona-co (Germania), dell’Istituto Politècnico di Leiria (Portogallo), dell’Università Autonoma di Barcellona e dell’Università Adama Mickiewicza di Poznan (Polonia), nel progetto europeo ADLAB –www.adlabproject.eu - finalizzato alla realizzazione di un e-book contenente le linee guida europee sull’audiodescrizione per i disabili visivi. L’esperienza nazionale ed internazionale acquisita ha portato la Senza Barriere ONLUS – Cineteca audio per i ciechi italiani – a diventare un punto di riferimento anche per studenti universitari per la stesura e pubblicazione di tesi sull’audiodescrizione.");
        } else if (textTitle.equals("destini_promozione")) {
            obj.put("title", "Promozione ed innovazione");
            obj.put("descr_image", "Pellicola  cinematografica in riproduzione.");
            obj.put("image", "img_destini_promozione");
            obj.put("text", "Nel tempo, la promozione e la fruizione della cultura cinematografica nazionale ed internazionale audiodescritta crescevano, grazie al sito accessibile cineteca-audio.example, diventato punto di riferimento per i giovani ciechi e per le associazioni di disabili visivi territoriali e nazionali. Un risultato determinato dalla professionalità dello staff e dalle tecnologie digitali sempre all’avanguardia, che rispondono alle esigenze del presente ma con lo sguardo al futuro, progettualmente vivo nella Senza Barriere ONLUS. \nMa l’innovazione che ha inorgoglito l’intero staff è l’aver dato ai ciechi sparsi su tutto il territorio nazionale il privilegio di essere i primi al mondo a poter disporre sui sistemi operativi iOS e Android, e sui dispositivi audio Cineplay, Audiologic e Alexa, delle app e skill Cineaudioteca. Delle applicazioni semplici e intuitive, con le quali, dove i privi della vista possono ascoltare, quando e dove vogliono, le opere cinematograficheaudiodescritte in catalogo.");

        } else if (textTitle.equals("destini_anziani")) {
            obj.put("title", "I privi della vista anziani");
            obj.put("descr_image", "Anziano con bastone.");
            obj.put("image", "img_destini_anziani");
            obj.put("text", "Se il presente e il futuro tecnologico coinvolgono e coinvolgeranno sempre più le giovani generazioni di disabili visivi, lo staff della Senza Barriere ONLUS non dimentica che i supporti CD sono usciti dal mercato.Una preoccupazione particolarmente sentita dai privi della vista soprattutto anziani, che da oggi possono disporre di una soluzione alternativa, studiata e realizzata dalla Senza Barriere ONLUS: il dispositivo audio Cineplay.");
        } else if (textTitle.equals("destini_nord_sud")) {
            // Title ends with a period, unlike the button label for btn_nord_sud, so the menu
            // entry and the page heading differ by that one character.
            obj.put("title", "Da nord a sud: la cultura cinematografica entra nelle case dei ciechi.");
            obj.put("descr_image", "Cartina geografica dell’Italia.");
            obj.put("image", "img_destini_nord_sud");
            obj.put("text", "I risultati ottenuti fino ad ora dalla Senza Barriere ONLUS – Cineteca audio per i ciechi italiani sono il frutto di anni di studio, ricerca, formazione e sacrificio, che hanno unito sotto il vincolo della cooperazione operatori vedenti e privi della vista, per un obbiettivo senza fini di lucro: trasmettere la cultura cinematografica e le emozioni di un film anche a chi non vede.\nOggi i ciechi, anche dai paesini più remoti dell’Italia, sono in grado di scegliere e seguire, in piena autonomia, le opere filmiche che hanno fatto la storia del cinema. Ma non basta il giornaliero impegno dei professionisti della Senza Barriere ONLUS; è di vitale importanza la collaborazione economica delle istituzioni pubbliche, perché il contributo dei ciechi non copre i costi di produzione degli audiofilm.");
        } else if (textTitle.equals("destini_dopo")) {
            obj.put("title", "Dopo di noi");
            obj.put("descr_image", "Immagine di Ilaria.");
            obj.put("image", "img_destini_dopo");
            obj.put("text", "Se i destini incrociati di Marco ed Ilaria diedero l’impulso alla nascita della Cineteca audio il destino, il 30 luglio del 2012, fermò prematuramente la sensibilità, la competenza, la creatività e la generosità di Ilaria. Qualità ereditate e condivise dall’intero staff della Senza Barriere ONLUS, assieme al suo pensiero:\n“L’impegno giornaliero nella produzione e nel prestito degli audiofilm ai privi della vista, ottempera ad un principio costituzionale che va salvaguardato, perché la cultura è un patrimonio comune di tutti gli italiani, compresi i disabili visivi. Dopo di noi, la Senza Barriere ONLUS - Cineteca audio per i ciechi italiani, continuerà con altri operatori, ai quali lasceremo un numero elevato di film audiodescritti. Queste opere cinematografiche sono e saranno sempre proprietà indissolubile dei privi della vista italiani”.");
        }

        // Returns the object filled by the matching branch, or an empty object when no key
        // matched; each call builds a new one.
        return obj;
    }

    // Alert dialog
    public static void showAlertDialog(Context context, String text) {
        // Static, so it can be called without a Helper instance. The context must be able to host
        // a window, typically an Activity; showing a dialog from an application context fails with
        // WindowManager.BadTokenException.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // setCancelable(false) stops the back key and taps outside from closing the dialog, so
        // pressing OK is the only way to close it.
        alert.setMessage(text)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes the dialog. No cancel listener is set on this builder, so
                        // here it has the same visible effect as dismiss.
                        dialog.cancel();
                    }
                });
        // create and show must run on the main thread, as with any dialog. The dialog reference is
        // not returned, so the caller cannot close it from code and has to wait for the user to
        // press OK.
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    // Loading
    public static ProgressDialog loading(final Activity mContext, String title, String message) {
        // Builds a ProgressDialog without showing it: the caller calls show when work starts and
        // closes it when work ends. The Activity parameter is final because the anonymous cancel
        // listener below captures it.
        ProgressDialog loading = new ProgressDialog(mContext);
        loading.setMessage(message);
        // Taps outside the dialog are ignored, but the dialog stays cancelable by the back key,
        // and that is the path that reaches the cancel listener.
        loading.setCanceledOnTouchOutside(false);
        // Cancelling the dialog finishes the whole activity, so backing out of a load leaves the
        // screen. dismiss does not fire an OnCancelListener, so ending the load with dismiss keeps
        // the activity open; ending it with cancel would close the activity too.
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // finish runs on the activity captured at construction, even if the caller has
                // since moved on, so the dialog should be closed before that activity ends.
                mContext.finish();
            }
        });
        // Returned unshown; the caller owns it from here and decides when to show, dismiss or
        // cancel it.
        return loading;
    }


    // Check if is online
    public static boolean isOnline(Context ctx) {
        // getSystemService returns Object, and for CONNECTIVITY_SERVICE the result is a
        // ConnectivityManager, hence the cast.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which makes the &&
        // stop early and the method return false. isConnectedOrConnecting also counts a network
        // that is still being brought up. A true result therefore means a network exists or is
        // starting, not that a request will succeed.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
