package com.syrolix.table
