#!/bin/sh
echo "common-tools 1.0.0: remove script ran"
exit 0
