#!/bin/sh
echo "common-tools 2.0.0: remove script ran"
exit 0
