#!/bin/sh
echo "common-tools 1.1.0: install script ran"
exit 0
