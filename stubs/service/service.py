#!/usr/bin/env python3
"""Stand-in for the app's web service (the real one cannot be reached from here); see README.

Serves the same paths under every host name the app calls, over HTTPS on 127.0.0.1:443. The
catalogue comes from data.json beside this file; members' playlists, positions, listens and push
tokens are kept in memory while it runs, and every answer is computed from them.
Usage: service.py CERT KEY [PORT]
"""
import datetime
import json
import os
import secrets
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
THIS_YEAR = datetime.date.today().year
MAX_WORKS = 36
WAV_RATE = 2000  # 8-bit mono samples a second: silence, small to serve
LOCK = threading.Lock()

FILMS = {f["IDFILM"]: f for f in DATA["films"]}
CATEGORIES = {c["ID_CATEGORIA"]: c for c in DATA["categories"]}
MEMBERS = {m["ADE_IDPERSONA"]: dict(m, year=THIS_YEAR - m["subscription_years_ago"]) for m in DATA["members"]}
# member id -> {film id -> {"seconds", "listens", "key"}}: this year's playlist
PLAYLISTS = {m: {} for m in MEMBERS}
for p in DATA["playlists"]:
    PLAYLISTS[p["member"]][p["film"]] = {"seconds": p["seconds"], "listens": p["listens"], "key": None}
LAST = {p["member"]: p["film"] for p in DATA["last"]}
# works whose two listens are done: (member, film, year)
HISTORY = [(h["member"], h["film"], THIS_YEAR - h["years_ago"]) for h in DATA["history"]]
TOKENS = {}


def minutes(text):
    return int(text.split()[0])


def age(birth, today=None):
    today = today or datetime.date.today()
    b = datetime.date.fromisoformat(birth)
    return today.year - b.year - ((today.month, today.day) < (b.month, b.day))


def wav_header(seconds):
    size = seconds * WAV_RATE
    return (b"RIFF" + struct.pack("<I", 36 + size) + b"WAVE"
            + b"fmt " + struct.pack("<IHHIIHH", 16, 1, 1, WAV_RATE, WAV_RATE, 1, 8)
            + b"data" + struct.pack("<I", size))


def poster_png(film_id):
    """A plain poster placeholder: one solid colour a film."""
    w, h = 120, 180
    seed = zlib.crc32(film_id.encode())
    rgb = bytes([64 + seed % 160, 64 + (seed >> 8) % 160, 64 + (seed >> 16) % 160])
    raw = (b"\0" + rgb * w) * h

    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def film_row(f):
    return {k: f[k] for k in ("IDFILM", "FIL_TITOLO", "FIL_VM", "FIL_IDCATEGORIA_FILM")}


def listen_text(listens):
    return "Ascolti terminati" if listens >= 2 else "%d di 2" % (listens + 1)


def works_this_year(member):
    done = sum(1 for m, _, y in HISTORY if m == member and y == THIS_YEAR)
    return done + len(PLAYLISTS[member])


def member_by(q):
    """The member whose password (or, without one, id) the query gives; None when any of the
    password and the ids it gives do not belong to one member."""
    if "pass" in q:
        m = next((m for m in MEMBERS.values() if m["pass"] == q["pass"]), None)
    else:
        m = MEMBERS.get(q.get("IDPERSONA", q.get("id_persona")))
    ids = {q[k] for k in ("IDPERSONA", "id_persona") if k in q}
    return m if m and ids <= {m["ADE_IDPERSONA"]} else None


SESSION_ERROR = {"error": "2", "message": "Sessione non valida: accedi di nuovo con la tua password"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def send(self, code, body, ctype="application/json; charset=utf-8", extra=None):
        if isinstance(body, (dict, list)):
            body = json.dumps(body, ensure_ascii=False)
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in (extra or {}).items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_wav(self, seconds):
        """Silent WAV of that length, honouring a Range request."""
        header = wav_header(seconds)
        total = len(header) + seconds * WAV_RATE
        start, end = 0, total - 1
        rng = self.headers.get("Range")
        if rng and rng.startswith("bytes="):
            a, _, b = rng[6:].partition("-")
            start = int(a) if a else max(0, total - int(b))
            end = min(int(b), total - 1) if a and b else total - 1
            if start >= total:
                return self.send(416, "", "text/plain", {"Content-Range": "bytes */%d" % total})
        self.send_response(206 if rng else 200)
        self.send_header("Content-Type", "audio/wav")
        self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(end - start + 1))
        if rng:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, total))
        self.end_headers()
        if self.command == "HEAD":
            return
        pos = start
        try:
            while pos <= end:
                if pos < len(header):
                    piece = header[pos:min(len(header), end + 1)]
                else:
                    piece = b"\x80" * min(65536, end + 1 - pos)
                self.wfile.write(piece)
                pos += len(piece)
        except (BrokenPipeError, ConnectionResetError):
            pass

    def do_HEAD(self):
        self.do_GET()

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8"))

    def do_GET(self, form=""):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query + "&" + form, keep_blank_values=True).items()}
        name = url.path.rsplit("/", 1)[-1]
        if url.path.startswith("/app/mobile/") or url.path.startswith("/gestionale/catalogo/"):
            route = ROUTES.get(name)
            if route == Handler.play:
                return route(self, q)  # streams outside the lock
            if route:
                with LOCK:
                    return route(self, q)
        if url.path.startswith("/gestionale/upload_locandine/"):
            film = next((f for f in FILMS.values() if f["FIL_LOCANDINA"] == name and name), None)
            if film:
                return self.send(200, poster_png(film["IDFILM"]), "image/png")
        if url.path.startswith("/gestionale/upload_film/"):
            film = next((f for f in FILMS.values() if f["FIL_PROMO"] == name and name), None)
            if film:
                return self.send_wav(film["promo_seconds"])
        if url.path.startswith("/upload/audio/"):
            news = next((n for n in DATA["news"] if n["NEW_AUDIO"] == name and name), None)
            if news:
                return self.send_wav(news["audio_seconds"])
        if url.path.startswith("/video/") and name in DATA["videos"]:
            # an MP4 made of its file-type box alone: a placeholder with no tracks
            return self.send(200, struct.pack(">I", 24) + b"ftypisom" + struct.pack(">I", 512) + b"isomiso2", "video/mp4")
        self.send(404, {"error": "404", "message": "Not found: " + url.path})

    # --- catalogue ---
    def categories(self, q):
        self.send(200, {"data": DATA["categories"]})

    def films(self, q):
        cat, text = q.get("categories", ""), q.get("ricerca", "").lower()
        if cat == "999994":
            found = list(FILMS.values())
        elif cat:
            found = [f for f in FILMS.values() if f["FIL_IDCATEGORIA_FILM"] == cat]
        else:
            found = [f for f in FILMS.values() if text in f["FIL_TITOLO"].lower()]
        found.sort(key=lambda f: f["FIL_TITOLO"].lower())
        self.send(200, {"total": len(found), "data": [film_row(f) for f in found]})

    def details(self, q):
        f = FILMS.get(q.get("id"))
        if not f:
            return self.send(200, {"error": "1", "message": "Opera non trovata"})
        cat = CATEGORIES[f["FIL_IDCATEGORIA_FILM"]]
        out = {k: v for k, v in f.items() if k.isupper()}
        out.update(IDCATEGORIA_FILM=cat["ID_CATEGORIA"], CAF_NOME=cat["NOME_CATEGORIA"].upper())
        self.send(200, out)

    def chart(self, q):
        counts = {}
        for m, f, y in HISTORY:
            if y == THIS_YEAR:
                counts[f] = counts.get(f, 0) + 2
        for works in PLAYLISTS.values():
            for f, w in works.items():
                if w["listens"]:
                    counts[f] = counts.get(f, 0) + w["listens"]
        ranked = sorted(counts, key=lambda f: (-counts[f], FILMS[f]["FIL_TITOLO"].lower()))[:20]
        self.send(200, {"data": [{"PRE_IDFILM": f, "FIL_TITOLO": FILMS[f]["FIL_TITOLO"],
                                  "GEN_DESCRIZIONE": FILMS[f]["GEN_DESCRIZIONE"]} for f in ranked]})

    # --- members ---
    def login(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, {"total": "0"})
        if m["year"] != THIS_YEAR:
            return self.send(200, {"error": "1", "data": "L'iscrizione è scaduta il 31 dicembre %d: rinnova l'iscrizione per l'anno %d" % (m["year"], THIS_YEAR)})
        self.send(200, {"total": "1", "data": {"ADE_IDPERSONA": m["ADE_IDPERSONA"], "IDANNOCORRENTE": str(m["year"]), "PER_NASCITA": m["PER_NASCITA"]}})

    def add(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        f, member = FILMS.get(q.get("id")), m["ADE_IDPERSONA"]
        if not f:
            return self.send(200, {"error": "1", "message": "Opera non trovata"})
        if f["IDFILM"] in PLAYLISTS[member] or (member, f["IDFILM"], THIS_YEAR) in HISTORY:
            return self.send(200, {"error": "1", "message": "L'opera è già presente nella tua playlist di quest'anno"})
        if works_this_year(member) >= MAX_WORKS:
            return self.send(200, {"error": "1", "message": "Hai già scelto le %d opere disponibili per quest'anno" % MAX_WORKS})
        if f["FIL_VM"] == "1" and age(m["PER_NASCITA"]) < 18:
            return self.send(200, {"error": "1", "message": "L'opera è vietata ai minori di 18 anni"})
        PLAYLISTS[member][f["IDFILM"]] = {"seconds": 0, "listens": 0, "key": None}
        self.send(200, {"error": "0", "num_opere": works_this_year(member)})

    def playlist(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        works = PLAYLISTS[m["ADE_IDPERSONA"]]
        data = [{"FIL_CODICE": fid, "FIL_LOCANDINA": FILMS[fid]["FIL_LOCANDINA"], "FIL_TITOLO": FILMS[fid]["FIL_TITOLO"],
                 "GEN_DESCRIZIONE": FILMS[fid]["GEN_DESCRIZIONE"], "FIL_ANNO": FILMS[fid]["FIL_ANNO"],
                 "FIL_DURATA": FILMS[fid]["FIL_DURATA"], "MINUTI_ASCOLTATI": str(w["seconds"] // 60),
                 "TEXT_ASCOLTI": listen_text(w["listens"])} for fid, w in works.items()]
        last = LAST.get(m["ADE_IDPERSONA"])
        last_row = None
        if last:
            w = works.get(last, {"seconds": 0, "listens": 2})
            last_row = {"CODICE_LAST": last, "FIL_LOCANDINA": FILMS[last]["FIL_LOCANDINA"], "TITOLO": FILMS[last]["FIL_TITOLO"],
                        "MINUTI_ASCOLTATI": str(w["seconds"] // 60), "TEXT_ASCOLTI": listen_text(w["listens"])}
        self.send(200, {"data": data or None, "last": last_row})

    def years(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        years = sorted({y for mm, _, y in HISTORY if mm == m["ADE_IDPERSONA"]}, reverse=True)
        shown = [str(y) for y in years if y >= THIS_YEAR - 1] + (["9999"] if any(y < THIS_YEAR - 1 for y in years) else [])
        self.send(200, {"total": len(shown), "data": shown})

    def year_works(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        year = q.get("anno", "")
        works = [FILMS[f] for mm, f, y in HISTORY if mm == m["ADE_IDPERSONA"]
                 and (str(y) == year or (year == "9999" and y < THIS_YEAR - 1))]
        works.sort(key=lambda f: f["FIL_TITOLO"].lower())
        self.send(200, {"total": len(works), "data": [film_row(f) for f in works]})

    def token(self, q):
        TOKENS[q.get("id_device", "")] = q.get("notification_token", "")
        self.send(200, {"error": "0"})

    # --- listening ---
    def listen(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        w = PLAYLISTS[m["ADE_IDPERSONA"]].get(q.get("id"))
        if not w:
            return self.send(200, {"error": "1", "message": "L'opera non è nella tua playlist"})
        w["key"] = secrets.token_hex(16)
        self.send(200, {"error": "0", "start_from": w["seconds"], "chiave_film": w["key"],
                        "titolo_film": FILMS[q["id"]]["FIL_TITOLO"], "ascolti": w["listens"] + 1})

    def play(self, q):
        with LOCK:
            m = member_by(q)
            w = m and PLAYLISTS[m["ADE_IDPERSONA"]].get(q.get("CODICE_FILM"))
            refused = not w or not w["key"] or q.get("key") != w["key"]
        if refused:
            return self.send(403, {"error": "1", "message": "Chiave di ascolto non valida"})
        self.send_wav(minutes(FILMS[q["CODICE_FILM"]]["FIL_DURATA"]) * 60)

    def store_time(self, q):
        m = member_by(q)
        if not m:
            return self.send(200, SESSION_ERROR)
        member, fid = m["ADE_IDPERSONA"], q.get("audio_code")
        w = PLAYLISTS[member].get(fid)
        if not w or not w["key"] or q.get("chiave_film") != w["key"]:
            return self.send(200, {"error": "1", "message": "Chiave di ascolto non valida"})
        seconds = int(q.get("seconds", "0") or 0)
        LAST[member] = fid
        w["seconds"] = seconds
        if q.get("close") == "1" and seconds >= minutes(FILMS[fid]["FIL_DURATA"]) * 60 - 5:
            w["listens"] += 1
            w["seconds"] = 0
            w["key"] = None
            if w["listens"] >= 2:
                del PLAYLISTS[member][fid]
                HISTORY.append((member, fid, THIS_YEAR))
        self.send(200, {"error": "0"})

    # --- news ---
    def news(self, q):
        items = sorted(DATA["news"], key=lambda n: n["NEW_DAL"], reverse=True)
        self.send(200, {"total": len(items), "data": [{k: n[k] for k in ("IDNEWS", "NEW_TIPO", "NEW_TITOLO", "NEW_DAL")} for n in items]})

    def news_details(self, q):
        n = next((n for n in DATA["news"] if n["IDNEWS"] == q.get("id")), None)
        if not n:
            return self.send(200, {"error": "1", "message": "News non trovata"})
        films = [FILMS[f] for f in n["films"]]
        self.send(200, {"error": "0", "data": {
            "NEW_DESCRIZIONE": n["NEW_DESCRIZIONE"], "NEW_AUDIO": n["NEW_AUDIO"],
            "FILM_X_NEWS": [{"id": f["IDFILM"], "titolo": f["FIL_TITOLO"]} for f in films],
            "FIL_TITOLO": films[0]["FIL_TITOLO"] if films else "NULL"}})


ROUTES = {
    "get_categories.php": Handler.categories, "get_film.php": Handler.films,
    "catalogo_dettaglio.php": Handler.details, "get.audiofilm.classifica.php": Handler.chart,
    "login.new.php": Handler.login, "aggiungi_film.new.php": Handler.add,
    "i_miei_film.new.php": Handler.playlist, "storico.new.php": Handler.years,
    "storico_film.php": Handler.year_works, "save.notification.token.php": Handler.token,
    "film_listen.new.php": Handler.listen, "film2play.php": Handler.play,
    "store_current_audio_time.php": Handler.store_time, "get.news.php": Handler.news,
    "get.news.details.php": Handler.news_details,
}


def main():
    cert, key = sys.argv[1], sys.argv[2]
    port = int(sys.argv[3]) if len(sys.argv) > 3 else 443
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.daemon_threads = True
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    server.socket = ctx.wrap_socket(server.socket, server_side=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
