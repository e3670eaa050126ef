#!/bin/sh
# Makes a desktop menu entry for a program of the SDK.
# Usage: makeshortcut.sh NAME EXEC [ICON] [COMMENT]
# The entry file is named after the SDK (INSTALLED_PATH) and NAME, so removeshortcut.sh and
# remove.sh find it again.
if [ $# -lt 2 ]; then
	echo "Usage: $0 NAME EXEC [ICON] [COMMENT]" >&2
	exit 1
fi
dir="${XDG_DATA_HOME:-$HOME/.local/share}/applications"
id=$(printf '%s' "$INSTALLED_PATH" | cksum | cut -d ' ' -f 1)
name=$(printf '%s' "$1" | tr -c 'A-Za-z0-9._-' '_')
mkdir -p "$dir" || exit 1
cat > "$dir/sdk-$id-$name.desktop" <<END
[Desktop Entry]
Type=Application
Name=$1
Exec=$2
Icon=$3
Comment=$4
Terminal=false
END
