#!/usr/bin/env bash
# Starts the app in Robolectric, its host here, and prints what its screens show.
set -e
cd "$(dirname "$0")/.."
mvn -q test-compile exec:exec@start
