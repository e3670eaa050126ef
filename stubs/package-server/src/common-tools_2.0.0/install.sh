#!/bin/sh
echo "common-tools 2.0.0: install script ran"
exit 0
