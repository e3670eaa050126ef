#!/bin/sh
# Removes the desktop menu entry that makeshortcut.sh made for NAME in this SDK.
# Usage: removeshortcut.sh NAME
if [ $# -lt 1 ]; then
	echo "Usage: $0 NAME" >&2
	exit 1
fi
dir="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
id=$(printf '%s' "$INSTALLED_PATH" | cksum | cut -d ' ' -f 1)
name=$(printf '%s' "$1" | tr -c 'A-Za-z0-9._-' '_')
rm -f "$dir/sdk-$id-$name.desktop"
