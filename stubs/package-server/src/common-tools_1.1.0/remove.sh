#!/bin/sh
echo "common-tools 1.1.0: remove script ran"
exit 0
