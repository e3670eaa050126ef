#!/bin/sh
# Removes every desktop menu entry that makeshortcut.sh made for this SDK (INSTALLED_PATH).
dir="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
id=$(printf '%s' "$INSTALLED_PATH" | cksum | cut -d ' ' -f 1)
rm -f "$dir"/sdk-"$id"-*.desktop
