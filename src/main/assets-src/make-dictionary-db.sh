#!/bin/sh
# Builds src/main/assets/db/Dictionary.db (the dictionary asset the word part copies and opens) from Dictionary.sql.
here=$(dirname "$0")
rm -f "$here/../assets/db/Dictionary.db"
mkdir -p "$here/../assets/db"
sqlite3 "$here/../assets/db/Dictionary.db" < "$here/Dictionary.sql"
