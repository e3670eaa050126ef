#!/bin/sh
# Runs the given command as root: directly when already root, otherwise through sudo. The
# password, when the Package Manager has one, comes in USER_PASSWORD. Outside the command line
# mode sudo never prompts, so a missing password fails instead of waiting.
# Usage: tsudo.sh COMMAND [ARG...]
if [ "$(id -u)" = "0" ]; then
	exec "$@"
elif [ -n "$USER_PASSWORD" ]; then
	printf '%s\n' "$USER_PASSWORD" | sudo -S -p '' "$@"
elif [ "$CLI_MODE" = "true" ]; then
	exec sudo "$@"
else
	exec sudo -n "$@"
fi
