#!/usr/bin/env python3
"""Builds bible_concordance1.sqlite, the asset that BibleDatabase copies, from Debian's SWORD
modules: the King James text with Strong's numbers (engKJV2006eb) and Strong's Hebrew and Greek
dictionaries. Usage: make_bible_db.py OUTPUT"""
import html, os, re, sqlite3, subprocess, sys

ROMAN = {"I ": "1 ", "II ": "2 ", "III ": "3 "}


def module(name):
    """Yields (key, entry) for every entry that mod2imp prints of a module."""
    out = subprocess.run(["mod2imp", name], capture_output=True, check=True, text=True).stdout
    for part in out.split("$$$")[1:]:
        key, _, entry = part.partition("\n")
        yield key, entry.strip()


def book_title(name):
    if name == "Revelation of John":
        return "Revelation"
    for roman, number in ROMAN.items():
        if name.startswith(roman):
            return number + name[len(roman):]
    return name


def plain(markup):
    text = re.sub(r"<[^>]+>", " ", markup).replace("\u00b6", "")
    return re.sub(r"\s+", " ", text).strip().replace(" ,", ",").replace(" .", ".").replace(" ;", ";")


def verse(markup):
    """Each word that carries a Strong's number is followed by it as [[H7225]]; notes are dropped."""
    markup = re.sub(r"<note[^>]*>.*?</note>", "", markup)
    markup = re.sub(r"<title>.*?</title>", "", markup)
    markup = re.sub(r'<w lemma="strong:([HG])0*(\d+)">(.*?)</w>',
                    lambda m: plain(m.group(3)) + "[[" + m.group(1) + m.group(2) + "]]", markup)
    return plain(markup)


def load_texts(db):
    books = []
    for key, entry in module("engKJV2006eb"):
        m = re.match(r"(.+) (\d+):(\d+)$", key)
        if not m or m.group(2) == "0" or m.group(3) == "0":
            continue
        title, chapter, position = book_title(m.group(1)), int(m.group(2)), int(m.group(3))
        if not books or books[-1][0] != title:
            books.append([title, 0])
        books[-1][1] = chapter
        heading = re.search(r'<title canonical="true" type="psalm">(.*?)</title>', entry)
        if heading:
            entry = entry.replace(heading.group(0), "")
            db.execute("INSERT INTO texts VALUES (?, ?, 0, ?, 1)", (len(books), chapter, verse(heading.group(1))))
        db.execute("INSERT INTO texts VALUES (?, ?, ?, ?, 0)", (len(books), chapter, position, verse(entry)))
    db.executemany("INSERT INTO chapters VALUES (?, ?, ?)",
                   [(i + 1, title, chapters) for i, (title, chapters) in enumerate(books)])


def field(pattern, entry):
    m = re.search(pattern, entry, re.S)
    return html.escape(plain(m.group(1)), quote=False) if m else ""


def load_strongs(db, name, letter, usage_mark):
    for key, entry in module(name):
        if not key.isdigit():
            continue
        definition = field(r"<def>(.*?)</def>", entry)
        definition, _, usage = definition.partition(usage_mark)
        description = "wrd::%s$$trans::%s$$pron::%s$$definition::%s$$usage::%s" % (
            field(r"<orth>(.*?)</orth>", entry), field(r'<orth rend="bold" type="trans">(.*?)</orth>', entry),
            field(r"<pron[^>]*>(.*?)</pron>", entry), definition.strip(), usage.strip())
        db.execute("INSERT INTO strongs VALUES (?, ?, ?, '', ?)",
                   (letter + str(int(key)), description, int(key), 1 if letter == "H" else 0))


def main(output):
    if os.path.exists(output):
        os.remove(output)
    db = sqlite3.connect(output)
    db.executescript("""
        CREATE TABLE chapters (_id INTEGER PRIMARY KEY, title TEXT, num INTEGER);
        CREATE TABLE texts (chapter_id INTEGER, chapter_num INTEGER, position INTEGER, text TEXT, head INTEGER);
        CREATE TABLE strongs (number TEXT, description TEXT, num INTEGER, nv TEXT, is_hebrew INTEGER);
        CREATE TABLE android_metadata (locale TEXT);
        INSERT INTO android_metadata VALUES ('en_US');
    """)
    load_texts(db)
    load_strongs(db, "StrongsHebrew", "H", " - ")
    load_strongs(db, "StrongsGreek", "G", ":--")
    db.executescript("CREATE INDEX texts_chapter ON texts (chapter_id, chapter_num);"
                     "CREATE INDEX strongs_number ON strongs (number);")
    db.commit()
    db.close()


if __name__ == "__main__":
    main(sys.argv[1])
