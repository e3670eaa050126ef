#!/bin/sh
echo "sample-tool 1.0.0: install script failed"
exit 1
