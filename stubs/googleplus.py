"""Stand-in for the part of the Google+ API and Google's token endpoint that the back end calls.

Google+ no longer exists; this small server answers in its JSON forms from a data file:
    python3 stubs/googleplus.py DATA.json PORT
DATA.json holds "users" (id, displayName, image, accessToken, refreshToken) and "posts" (id, author,
title, content, published, an optional attachment and a list of comments). Standard library only.
"""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

data = json.load(open(sys.argv[1]))
users = {user["id"]: user for user in data["users"]}
tokens = {user["accessToken"]: user["id"] for user in data["users"]}


def actor(user_id):
    user = users[user_id]
    return {"id": user_id, "displayName": user["displayName"], "image": {"url": user["image"]}}


def newest_first(posts, limit):
    return sorted(posts, key=lambda post: post["published"], reverse=True)[:limit]


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        text = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(text)))
        self.end_headers()
        self.wfile.write(text)

    def activity(self, post):
        obj = {"objectType": "note", "content": post["content"], "replies": {
            "totalItems": len(post.get("comments", [])),
            "selfLink": "http://%s/plus/v1/activities/%s/comments" % (self.headers["Host"], post["id"])}}
        if "attachment" in post:
            obj["attachments"] = [post["attachment"]]
        return {"kind": "plus#activity", "id": post["id"], "title": post["title"], "published": post["published"],
                "url": "https://plus.google.com/%s/posts/%s" % (post["author"], post["id"]),
                "actor": actor(post["author"]), "object": obj}

    def comment(self, post, comment):
        return {"kind": "plus#comment", "id": comment["id"], "published": comment["published"],
                "actor": actor(comment["author"]), "object": {"objectType": "comment", "content": comment["content"]},
                "inReplyTo": [{"id": post["id"], "url": self.activity(post)["url"]}]}

    def do_GET(self):
        me = tokens.get(self.headers.get("Authorization", "")[len("Bearer "):])
        if me is None:
            return self.answer(401, {"error": {"code": 401, "message": "Invalid Credentials"}})
        url = urlparse(self.path)
        query = {name: values[0] for name, values in parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        limit = int(query.get("maxResults", 20))
        if parts[:3] == ["plus", "v1", "people"] and parts[4:] == ["activities", "public"]:
            user_id = me if parts[3] == "me" else parts[3]
            posts = [post for post in data["posts"] if post["author"] == user_id]
        elif parts == ["plus", "v1", "activities"]:
            words = query.get("query", "").lower()
            posts = [post for post in data["posts"] if words in (post["title"] + " " + post["content"]).lower()]
        elif parts[:3] == ["plus", "v1", "activities"] and parts[4:] == ["comments"]:
            post = next((post for post in data["posts"] if post["id"] == parts[3]), None)
            if post is None:
                return self.answer(404, {"error": {"code": 404, "message": "Not Found"}})
            return self.answer(200, {"kind": "plus#commentFeed",
                                     "items": [self.comment(post, comment) for comment in post.get("comments", [])]})
        else:
            return self.answer(404, {"error": {"code": 404, "message": "Not Found"}})
        self.answer(200, {"kind": "plus#activityFeed", "items": [self.activity(post) for post in newest_first(posts, limit)]})

    def do_POST(self):
        form = {name: values[0] for name, values in
                parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()).items()}
        user = next((user for user in data["users"] if user["refreshToken"] == form.get("refresh_token")), None)
        if urlparse(self.path).path != "/o/oauth2/token" or form.get("grant_type") != "refresh_token" \
                or user is None or not form.get("client_id") or not form.get("client_secret"):
            return self.answer(400, {"error": "invalid_grant"})
        token = "ya29." + secrets.token_hex(16)
        tokens[token] = user["id"]
        self.answer(200, {"access_token": token, "token_type": "Bearer", "expires_in": 3600})


ThreadingHTTPServer(("localhost", int(sys.argv[2])), Handler).serve_forever()
